/*
 * Builds message lines and hands them to showMessage, which gives back a long UID that later calls
 * use to find the message again. Timed variants pass a timeout and fade time to JMessageLine,
 * while the temporal ones pass only the style and text. Loading messages put a loading image and
 * the text in an HTML table and show it as a temporal info message. hideMessage and updateMessage
 * scan every view port's messages while holding that list's lock, and act on each message whose
 * UID matches. The logging-style methods post the display to the Swing event thread.
 */
package ru.cyneza.geo.gui.carcase.messages;

import javax.swing.SwingUtilities;

import ru.cyneza.geo.app.Application;
import ru.cyneza.geo.gui.style.Style;

public class DesktopMessageFactory extends AbstractMessageFactory {

	private static DesktopMessageFactory factory;

	private DesktopMessageFactory() {
	}

	
	public long showTemporalLoadingMessage(String text) {
		Style style = (Style) Application.getBean("style");
		return showTemporalLoadingMessage(text, style);
	}

	
	public long showTemporalLoadingMessage(String text, Style style) {
		// The loading image is found next to the concrete Style class. If loading.gif is not
		// there, getResource returns null and calling toString on it throws.
		return showTemporalLoadingMessage(text, 
				style.getClass().getResource("loading.gif").toString());
	}

	
	/**
	 * Returns the UID of the temporal info message, which updateMessage and hideMessage accept in
	 * order to change or remove the loading line.
	 */
	public long showTemporalLoadingMessage(String text, String imageSrc) {
		StringBuilder html = new StringBuilder().append("<html>");
		html.append("<table>");
		html.append("<tr>");
		html.append("<td>");
			html.append("<img src=\"");
				html.append(imageSrc);
			html.append("\"></img>");
		html.append("</td>");
		html.append("<td>");
			html.append(text);
		html.append("</td>");
		html.append("</tr>");
		html.append("</table>");
		html.append("</html>");
		return showTemporalInfoMessage(html.toString());
	}

	
	@Override
	public long showErrorMessage(String text, long timeout, long fadetime) {
		return showMessage(new JMessageLine(new ErrorMessageStyle(), text, timeout, fadetime));
	}

	
	@Override
	public long showInfoMessage(String text, long timeout, long fadetime) {
		return showMessage(new JMessageLine(new InfoMessageStyle(), text, timeout, fadetime));
	}

	
	
	@Override
	public long showTemporalInfoMessage(String text) {
		return showMessage(new JMessageLine(new InfoMessageStyle(), text));
	}

	
	
	@Override
	public long showTemporalErrorMessage(String text) {
		return showMessage(new JMessageLine(new ErrorMessageStyle(), text));
	}

	
	@Override
	public void hideMessage(long uid, long hidingTime) {
		for(MessageViewPort mp : getMessageViewPorts()) {
			synchronized (mp.getMessages()) {
				for(Message m : mp.getMessages()) {
					if(uid == m.getUID()) {
						m.setTimeToLife(hidingTime);
					}
				}
			}
		}
	}

	
	@Override
	public void updateMessage(long uid, String text) {
		for(MessageViewPort mp : getMessageViewPorts()) {
			synchronized (mp.getMessages()) {
				for(Message m : mp.getMessages()) {
					if(uid == m.getUID()) {
						m.setText(text);
						// Revalidates the message's component so its layout follows the new text.
						m.getComponent().validate();
					}
				}
			}
		}
	}

	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DesktopMessageFactory getInstance() {
		if(factory == null) {
			factory = new DesktopMessageFactory();
		}
		return factory;
	}

	public void debug(String error) {
		//nothing to do
	}

	/**
	 * invokeLater posts the display to the Swing event thread, whichever thread calls this method.
	 */
	public void error(final String error) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showErrorMessage(error);
			}
		});
	}

	public void info(final String info) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				showInfoMessage(info);
			}
		});
	}

	/**
	 * Warnings are shown with the info style, the same as info.
	 */
	public void warn(final String warn) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				showInfoMessage(warn);
			}
		});
	}

}
