/*
 * Renders a printable HTML page for one or more organizations and opens it, all from within the
 * constructor. The constructor stores the DAO manager factory and collects the organizations.
 * initialize then opens a DAO manager, and buildHtml reloads each organization through the
 * organization DAO and renders it with buildOrganizationHtml and addOrganizationBranch.
 * showInBrowser writes the result to the work directory and opens a wrapper page that prints it.
 * The DAO manager is closed in a finally block after the page is opened, so every reload happens
 * while it is still open.
 */
package ru.cyneza.geo.gui.carcase.print;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.app.Application;
import ru.cyneza.geo.app.command.OpenPage;
import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.dao.OrganizationDao;
import ru.cyneza.geo.gui.components.browser.Directory;
import ru.cyneza.geo.gui.components.searchresult.JOrganizationCard;
import ru.cyneza.geo.gui.components.searchresult.toolkit.OrganizationCardToolkit;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.contact.EmailContact;
import ru.cyneza.geo.models.contact.PhoneContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.utils.OrganizationToolkit;

public class OrganizationFavoritesPrinter {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private DaoManagerDesktop dm;
	private OrganizationDao orgDao;

	private DaoManagerFactory daoManagerFactory;
	/**
	 * These are the organizations as passed in. buildHtml renders a reloaded copy of each one, not
	 * these objects.
	 */
	List<Organization> organizations = new ArrayList<Organization>();
	
	/**
	 * Takes each card's organization in card order, which is the order the blocks appear on the
	 * page. setDaoManagerFactory must come first because initialize reads the factory.
	 */
	public OrganizationFavoritesPrinter(List<JOrganizationCard> cards, DaoManagerFactory daoManagerFactory) {
		setDaoManagerFactory(daoManagerFactory);
		for (JOrganizationCard c : cards) {
			organizations.add(c.getOrganization());
		}
		initialize();
	}
	
	public OrganizationFavoritesPrinter(Organization organization, DaoManagerFactory daoManagerFactory) {
		setDaoManagerFactory(daoManagerFactory);
		organizations.add(organization);
		initialize();
	}
	
	/**
	 * dm and orgDao are set here and used by buildHtml. Because the close is in finally, an
	 * exception while building or opening the page still closes the manager.
	 */
	private void initialize() {
		dm = getDaoManagerFactory().createDaoManager();
		orgDao = dm.getOrganizationDao();

		try {
			showInBrowser(buildHtml());
		} finally {
			dm.close();
		}
	}

	/**
	 * The firm's name over a table of the organization and then its firm's other branches.
	 */
	private String buildOrganizationHtml(Organization organization) {
		StringBuffer html = new StringBuffer();
		AbstractOrganization firm = organization.getAbstractOrganization();
		// An organization with no firm gets an empty title and only its own rows.
		html.append("<p class='title'>").append(firm == null ? "" : firm.getName()).append("</p>");
		html.append("<table>");
		addOrganizationBranch(organization, html, null);
		if (firm != null) {
			for (Organization branch : firm.getOrganizations()) {
				// Branches are compared by id, not by identity, so the printed organization is
				// skipped even when firm.getOrganizations holds a different instance of it.
				if (!branch.getId().equals(organization.getId())) {
					// Passing the printed organization as the base lets addOrganizationBranch
					// leave out the tags row for any branch whose tags equal the base's tags.
					addOrganizationBranch(branch, html, organization);
				}
			}
		}
		html.append("</table>");
		return html.toString();
	}
	
	/**
	 * Appends an address paragraph, then a tags row and a contacts row. baseOrganization is null
	 * for the main organization, and in that case the tags row is always added.
	 */
	private void addOrganizationBranch(Organization organization, StringBuffer html, Organization baseOrganization) {
		html.append("<p>");
		html.append("&bull;&nbsp;").append(getOrganizationCardToolkit().getAddress(organization) + " " + getOrganizationCardToolkit().getTownIfNeeded(organization));
		html.append("</p>");
		
		boolean addTags = true;
		List<Tag> tags = organization.getTags();
		if(baseOrganization != null) {
			addTags = !OrganizationToolkit.tagsEquals(baseOrganization.getTags(), tags);
		}
		if(addTags) {
			html.append("<tr>");
				html.append("<td class='name'>");
					html.append("<i>Сферы деятельности:</i>");
				html.append("</td>");
				html.append("<td>");
					// Joins tag names with slashes: tags A, B and C give "A / B / C", each name in
					// an underlined span. An empty tag list leaves the cell empty.
					for (int i = 0; i < tags.size(); i++) {
						if(i!=0) {
							html.append(" / ");
						}
						html.append("<span>"+tags.get(i).getName()+"</span>");
					}
				html.append("</td>");
			html.append("</tr>");
		}

		// Sorting a new list leaves the order of organization.getContacts() unchanged.
		List<Contact> sortedContacts = new ArrayList<Contact>();
		sortedContacts.addAll(organization.getContacts());
		Collections.sort(sortedContacts, getOrganizationCardToolkit().getContactComporator());
		
		// An organization with no contacts gets no contacts row at all.
		if(sortedContacts.size() > 0) {
			html.append("<tr>");
				html.append("<td class='name'>");
					html.append("<i>Контакты:</i>");
				html.append("</td>");
				html.append("<td>");
				for (Contact contact : sortedContacts) {
					html.append(OrganizationToolkit.getContactPrefix(contact.getClass()));
					String contactString = "";
			        // Phone numbers are formatted by the card toolkit, which is given the
			        // organization. Every other contact uses its full value.
			        if(contact instanceof PhoneContact) {
			        	contactString += getOrganizationCardToolkit().getPhoneContact(organization, (PhoneContact)contact);
			        } else {
			            contactString += contact.getFullValue();
			        }
			        if(contact instanceof WebPageContact){
			            html.append("<a href='http://" + contact.getValue() + "' target='_blank'>");
			                html.append(contactString);
			            html.append("</a>");
			        } else if (contact instanceof EmailContact) {
			            html.append("<a href='mailto:" + contact.getValue() + "' target='_self'>");
			                html.append(contactString);
			            html.append("</a>");
			        } else {
			            html.append(contactString);
			        }
					html.append("<br />");
				}
				html.append("</td>");
			html.append("</tr>");
		}
	}

	private String buildHtml() {
		StringBuffer html = new StringBuffer();
		
		html.append("<html>");
			html.append("<head>");
				html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
				html.append("<style>");
					html.append("body { font-family: Arial, Verdana, Geneva, sans-serif; font-size:14px;}");
					html.append("div {width:500px; border:1px dashed #999; padding:5px; margin-top:10px;}");
					html.append("table {border-collapse:collapse; font-size:13px; width:100%;}");
					html.append("p.title {margin:0px;padding:5px 0px 5px 0px; background-color:#eeeeee; color:#000000; font-weight:bold;}");
					html.append("p {margin:5px 0px 0px 0px;color:#00aa00;}");
					html.append("span {text-decoration:underline;color:#000066;}");
					html.append("td {vertical-align:top; padding:3px 0px 3px 0px;}");
					html.append("td.name {width:150px; padding-left:20px;}");
					html.append("hr { border:0px; background-color:#ccc; height:1px; }");
				html.append("</style>");
			html.append("</head>");
			html.append("<body>");
			
				for (Organization o : organizations) {
					// Each organization is fetched again through orgDao, which needs dm to be
					// still open.
					Organization organization = orgDao.reload(o);
					html.append("<div>");
						html.append(buildOrganizationHtml(organization));
					html.append("</div>");
				}
				
			html.append("</body>");
		html.append("</html>");
		
		return html.toString();
	}

	/**
	 * Writes two files with fixed names to the work directory, overwriting any earlier ones: the
	 * content page, and a wrapper page that loads the content in an iframe.
	 */
	private void showInBrowser(String html) {
		try {
			File urlContents = new File(
					Directory.getWorkDir(), "organizationContentsFavorites.html");
			FileUtils.writeStringToFile(urlContents, html, "UTF-8");
			// The iframe's onLoad calls print on the iframe's window, so the content prints as
			// soon as it loads. The link reloads the wrapper, which reloads the iframe and prints
			// again.
			String printHtmlFrom = new StringBuilder()
					.append("<html>")
						.append("<head>")
							.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
							.append("<title>").append("Избранное").append("</title>")
						.append("</head>")
						.append("<body>")
							.append("<script>")
						    	.append("function print(elementId){")
						    		.append("var content = document.getElementById(elementId); content.contentWindow.print();}")
						    .append("</script>")
						    .append("<a href='#' onclick='window.location.reload();'>Печать</a>")
						    .append("<iframe id='content' onLoad='javascript: print(\"content\");' src='")
						    .append(urlContents.toURI().toURL().toString())
						    .append("' width='100%' height='100%' "
						    		+ " frameborder='0' hspace='0' vspace='0'>")
						    .append("</iframe>")
						.append("</body>")
					.append("</html>").toString();
			File url = new File(
					Directory.getWorkDir(), "organizationFavorites.html");
			FileUtils.writeStringToFile(
					url, printHtmlFrom, "UTF-8");
			    // Opens the wrapper page rather than the content file, so printing starts when the
			    // page loads.
			    OpenPage.Page page = new OpenPage.Page(
			            "Избранное", url.toURI().toURL().toString(), true);
			new OpenPage().execute(page);
		} catch (IOException e) {
			// Only the exception message is logged, and no page is opened if either file write
			// fails.
			logger.error(e.getMessage());
		}
	}

	public DaoManagerFactory getDaoManagerFactory() {
		return daoManagerFactory;
	}


	public void setDaoManagerFactory(DaoManagerFactory daoManagerFactory) {
		this.daoManagerFactory = daoManagerFactory;
	}
	
	private OrganizationCardToolkit getOrganizationCardToolkit() {
		// The toolkit is looked up by bean name on every call, not cached.
		return (OrganizationCardToolkit)Application.getBean("organiztionCardToolKit");
	}
}
