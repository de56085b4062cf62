/*
 * An abstract Tapestry form field that serves autocomplete suggestions for entity beans.
 * getAutocomleteUrl renders an event link, and an XHR request to it carrying query and
 * currentRequestId reaches onAutocomlete. That handler passes the query and the remaining request
 * parameters to beanSelector, then turns each match into a JSON item through encoder,
 * beanDisplayer and beanPrefixDisplayer. The defaultXxx methods supply Tapestry defaults for those
 * parameters. The default selector does a DAO prefix search on prop, the default displayer reads
 * prop, and the default encoder maps beans to and from their Long id. Subclasses must supply
 * getBeanId.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.tapestry5.Binding;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.FieldValidationSupport;
import org.apache.tapestry5.FieldValidator;
import org.apache.tapestry5.ValidationTracker;
import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.IncludeStylesheet;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.base.AbstractField;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.ComponentDefaultProvider;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.util.TextStreamResponse;

@IncludeJavaScriptLibrary("classpath:ru/cyneza/geo/web/autocompleter/autocompleter.js")
@IncludeStylesheet( "classpath:ru/cyneza/geo/web/autocompleter/autocompleter.css" )
public abstract class AbstractBeanAutocompleter extends AbstractField {
	private final static String DEFAULT_PROPERTY ="name";
	private final static String DEFAULT_MINLIMIT="1";
	
	
	
	/**
	 * A literal string that defaults to DEFAULT_MINLIMIT ("1"); allowNull=false makes Tapestry
	 * reject a null binding.
	 */
	@Parameter( value =DEFAULT_MINLIMIT, allowNull=false , defaultPrefix =BindingConstants.LITERAL)
	@Property
	private String minLimit;
	
	@Parameter(defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String beforeQuery;
	
	@Parameter(defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String onSuccess;
	
	@Parameter(defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String onSubmitItem;
	
	/**
	 * Defaults to an empty literal rather than null, as does onSelectItem below.
	 */
	@Parameter(value="", defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String onTextChange;
	
	@Parameter(value="", defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String onSelectItem;
	
	@Parameter(defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String onInitAcmp;
	
	
	
	/**
	 * Unless bound, this comes from defaultValidate, which derives validators from the "value"
	 * parameter's constraints.
	 */
	@Parameter(defaultPrefix = BindingConstants.VALIDATE)
	private FieldValidator<Object> validate;

	@Inject
	private FieldValidationSupport fieldValidationSupport;

	@Environmental
	private ValidationTracker tracker;

	@Inject
	private ComponentDefaultProvider defaultProvider;

	@Inject
	private Request request;

	@Inject
	private ComponentResources resources;

	@Resource
	private DaoManager daoManager;

	/**
	 * The entity type for the default search when searchClass is null, and always the type the
	 * default encoder loads in toValue.
	 */
	@Parameter(defaultPrefix=BindingConstants.PROP)
	private Class<? extends EntityBean> clazz;

	/**
	 * Overrides clazz for the default search only; decoding an id still uses clazz.
	 */
	@Parameter
	private Class<? extends EntityBean> searchClass;
	
	/**
	 * The property the default selector matches by prefix and the default displayer shows.
	 */
	@Parameter(value="name",allowNull=false,required=true,defaultPrefix=BindingConstants.LITERAL)
	private String prop;

	@Parameter
	private BeanSelector<?> beanSelector;

	public abstract Long getBeanId();

	private String beanValue;
	
	@Parameter
	private BeanDisplayer<Object> beanDisplayer;

	@Inject
	private Response response;
	
	@Parameter
	private ValueEncoder encoder;
	
	@Parameter
	private BeanPrefixDisplayer<Object> beanPrefixDisplayer;
	
	@Property
	@Parameter
	private String formName;
	
	@Parameter
	@Property
	private boolean autosubmit;

	/**
	 * Handles the "autocomlete" event link. It answers with JSON shaped {"requestId": n, "items":
	 * [{"id", "name", "prefix"}, ...]}; for example, query "Mo" and currentRequestId 7 give
	 * {"requestId":7,"items":[...]}, with one item per bean the selector returns.
	 */
	public Object onAutocomlete( EventContext eventContext) {
		
		// A plain page request gets status 501 and a text body instead of suggestions.
		if (!request.isXHR()) {
			response.setStatus(501);
			return new TextStreamResponse("text/plain",
					"Not Supported. Only XHR.");
		}
		

		final String qName = "query";
		final String cidName = "currentRequestId";
		String query = request.getParameter(qName);
		
		// Echoed back unchanged as requestId; Long.parseLong throws if the parameter is missing or
		// not numeric.
		long currentRequestId = Long.parseLong(request.getParameter(cidName));
		Map<String,String> param = new HashMap<String,String>(); 
		// Every parameter except the two reserved ones goes to the selector as a plain string map,
		// so a custom BeanSelector can filter on it. The default selector ignores it.
		for (String pname : request.getParameterNames()) {
			if (!pname.equals(qName)&&!pname.equals(cidName)) {
				param.put(pname, request.getParameter(pname));
			}
		}
		JSONObject json = new JSONObject();
		json.put("requestId", (currentRequestId));
		JSONArray items = new JSONArray();
		// Checked or unchecked failures from the selector, encoder or displayers are rethrown
		// wrapped in a RuntimeException.
		try {
			for (Object bean : beanSelector.getBeans(query,param)) {
				JSONObject item = new JSONObject();
				// The id is the encoder's client string, which is the bean's id when the default
				// encoder is in use.
				item.put("id", encoder.toClient(bean));
				item.put("name",beanDisplayer.show(bean));
				item.put("prefix", beanPrefixDisplayer.show(bean));
				items.put(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		json.put("items", items);

		return new TextStreamResponse("application/json", json.toString());
	}
	
	/**
	 * Default for beanDisplayer: it reads the prop property through BeanUtils, which returns its
	 * value converted to a String. Lookup errors are rethrown unchecked.
	 */
	BeanDisplayer<?> defaultBeanDisplayer() {
		return new BeanDisplayer<Object>() {
			@Override
			public String show(Object bean) {
				try {
					return BeanUtils.getProperty(bean, prop);
				} catch (Exception e) {
					throw new RuntimeException (e);
				}
			}
		};
	}
	
	/**
	 * Default for beanPrefixDisplayer: every item gets an empty prefix.
	 */
	BeanPrefixDisplayer<?> defaultBeanPrefixDisplayer() {
		return new BeanPrefixDisplayer<Object>() {
			@Override
			public String show(Object bean) {
				return "";
			}
		};
	}

	/**
	 * The URL of the event link whose requests onAutocomlete answers.
	 */
	public String getAutocomleteUrl() {

		return resources.createEventLink("autocomlete").toString();
	}
	


	/**
	 * Default for beanSelector: it ignores the params map and returns the DAO's prefix matches of
	 * query on prop.
	 */
	BeanSelector<?> defaultBeanSelector() {
		return new BeanSelector<Object>() {

			@Override
			public List getBeans(String query,Map<String, String> params) {
				// searchClass takes precedence; clazz is searched only when searchClass is
				// unbound.
				if (searchClass!=null) {
					return daoManager.getGenericDao()
					.findAllByPropertyStartWith(searchClass,
							prop, query);	
				}
				else {
					return daoManager.getGenericDao()
					.findAllByPropertyStartWith(clazz,
							prop, query);
				}
			}

		};
	}
	
	
	public String getBeanValue() {
		return beanValue;
	}

	public void setBeanValue(String beanValue) {
		this.beanValue = beanValue;
	}

	public interface BeanSelector<T> {

		List<T> getBeans(String query,Map<String, String> params);
	}

	public interface BeanDisplayer<T> {
		String show(T bean);
	}

	public interface BeanPrefixDisplayer<T> {
		String show(T bean);
	}
	
	/**
	 * Tapestry default for the validate parameter, built from the constraints on the "value"
	 * parameter.
	 */
	final Binding defaultValidate() {
		return defaultProvider.defaultValidatorBinding("value", resources);
	}
	
	public void setProp(String prop) {
		this.prop = prop;
	}
	public String getProp() {
		return this.prop;
	}

	public void setDaoManager(DaoManager daoManager) {
		this.daoManager = daoManager;
	}

	public DaoManager getDaoManager() {
		return daoManager;
	}
	public void setClazz(Class<? extends EntityBean> clazz) {
		this.clazz = clazz;
	}
	public Class<? extends EntityBean> getClazz() {
		return this.clazz;
	}
	public void setValidate(FieldValidator<Object> validate) {
		this.validate = validate;
	}
	public FieldValidator<Object> getValidate() {
		return this.validate;
	}
	public void setFieldValidationSupport(FieldValidationSupport fieldValidationSupport) {
		this.fieldValidationSupport = fieldValidationSupport;
	}
	public FieldValidationSupport getFieldValidationSupport() {
		return this.fieldValidationSupport;
	}
	public void setTracker(ValidationTracker tracker) {
		this.tracker = tracker;
	}
	public ValidationTracker getTracker() {
		return this.tracker;
	}
	public void setRequest(Request request) {
		this.request = request;
	}
	public Request getRequest() {
		return this.request;
	}
	public void setResources(ComponentResources resources) {
		this.resources = resources;
	}
	public ComponentResources getResources() {
		return this.resources;
	}
	
	/**
	 * Default for encoder. toClient sends String.valueOf(getId()), so id 42 becomes "42". toValue
	 * parses the string back to a Long and loads that id from clazz, never from searchClass; a
	 * non-numeric string makes parseLong throw.
	 */
	public ValueEncoder<?> defaultEncoder() {
		return new ValueEncoder<EntityBean<Long>>() {

			@Override
			public String toClient(EntityBean<Long> value) {
				return String.valueOf(value.getId());
			}

			@Override
			public EntityBean<Long> toValue(String clientValue) {
				return (EntityBean<Long>) getDaoManager().getGenericDao().findById(clazz, Long.parseLong(clientValue));
			}
		};
	}

	public ValueEncoder<?> getEncoder() {
		return encoder;
	}

	public void setEncoder(ValueEncoder<?> encoder) {
		this.encoder = encoder;
	}

	public Class<? extends EntityBean> getSearchClass() {
		return searchClass;
	}

	public void setSearchClass(Class<? extends EntityBean> searchClass) {
		this.searchClass = searchClass;
	}
}
