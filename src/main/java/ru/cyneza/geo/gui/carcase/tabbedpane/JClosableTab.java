/*
 * Draws a closable tab header that holds an icon, a title label and a close button, and animates
 * its own width as a timing target. timingEvent stores the animation fraction and revalidates.
 * getPreferredSize turns that fraction into a width of fraction times 180 pixels, capped by the
 * maxWidth the tab painter records when it is asked for a tab width. begin hides the three
 * children and end shows them, so they stay hidden from construction until the first animation
 * ends. Releasing the mouse on the close button notifies the close listeners once and then drops
 * them.
 */
package ru.cyneza.geo.gui.carcase.tabbedpane;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.animation.timing.TimingTarget;

import ru.cyneza.geo.gui.JImageButton;
import ru.cyneza.geo.gui.JUtils;
import ru.cyneza.geo.gui.carcase.tabbedpane.abstracts.ClosableTab;
import ru.cyneza.geo.gui.carcase.tabbedpane.abstracts.TabPainter;
import ru.cyneza.geo.gui.style.Style;

public class JClosableTab extends JPanel implements TimingTarget, ChromeTab, ClosableTab {

    private static final int prefferedTabWidth = 180;
    private static final int labelOffset = 13;
    private static final int TOP_GAP = 18;
    private static final int LEFT_GAP = 10;
    private static final int RIGHT_GAP = 6;
    
    private final JImageButton close;
    private final JLabel label;
    
    /**
     * Listeners are notified in the order they were added and are cleared after the first close.
     */
    private ArrayList<CloseListener> closeListner = new ArrayList<ClosableTab.CloseListener>();

    private JLabel icon;
    private float fractionSize;
    private boolean closeVisible = true;
    private Style style;
    private TabPainter tabPainter;
    /**
     * Acts as no real cap until the painter's getTabWidht stores the actual limit.
     */
    private int maxWidth = 100000;
    
    public JClosableTab(final JTabbedPane pane, ImageIcon closeIcon, Style style) {
        
        tabPainter = new DefaultTabPainter(DefaultTabImageSet.getInstace()) {
        	@Override
        	public int getTabWidht(FontMetrics metrics, int maxWidth) {
        		JClosableTab.this.maxWidth = maxWidth;
        		int width = JClosableTab.this.getPrefferedWidth() + tabImageSet.getRightConer().getWidth(null)/2;
				width = width > maxWidth ? maxWidth : width;
        		return width;
        	}
        };
        setStyle(style);

        // Throws NullPointerException when pane is null; the painter and style have already been
        // set by then.
        if(pane == null) {
            throw new NullPointerException("TabbedPane is null");
        }
        
        icon = new JLabel(new ImageIcon(getStyle().getBrowserNoIcon()));
        icon.setPreferredSize(new Dimension(16, 16));
        icon.setOpaque(false);
        
        setOpaque(false);

        label = new JLabel() {
           // The title is read from the pane on every call instead of being stored, then trimmed
           // by JUtils.getOptimalString to the space left beside the icon and close button.
           @Override public String getText() {
               // The label field is still null while JLabel's own constructor runs, so any text
               // requested then is empty.
               if(JClosableTab.this.label == null) {
                   return "";
               }
               String fullText = "";
               int i = pane.indexOfTabComponent(JClosableTab.this);
               // indexOfTabComponent returns -1 until this component is installed as a tab
               // component, which gives an empty title.
               if (i != -1) {
                   fullText = pane.getTitleAt(i);
               }
               return JUtils.getOptimalString(fullText, getFontMetrics(getFont()), getMaxLabelWidth());
            }
        };

        close = new JImageButton(closeIcon, getStyle()){
            @Override
            public void setVisible(boolean flag) {
                super.setVisible(closeVisible);
            }
        };
        close.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Closes only when the button is released inside its own bounds, so dragging off
                // the button before releasing does nothing.
                if(e.getX() >= 0 && e.getY() >= 0 &&
                        e.getComponent().getWidth() >= e.getX() &&
                        e.getComponent().getHeight() >= e.getY()) {
                    closeTab();

                }
            }
        });
        add(icon);
        add(label);
        add(close);
        
        label.setVisible(false);
        icon.setVisible(false);
        close.setVisible(false);

        // Horizontally the layout is 10 px, icon, 2 px, a label that can stretch up to 32767,
        // close button, 6 px. Vertically an 18 px gap sits above a baseline-aligned row, with the
        // close button fixed at its preferred height.
        GroupLayout l = new GroupLayout(this);
        setLayout(l);
        l.setHorizontalGroup(
            l.createSequentialGroup()
            .addGap(LEFT_GAP)
            .addComponent(icon, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(2)
            .addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, 32767)
            .addComponent(close, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(RIGHT_GAP)
            );
        l.setVerticalGroup(
            l.createSequentialGroup()
            .addGap(TOP_GAP)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(icon, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                .addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                .addComponent(close, close.getPreferredSize().height,
                        close.getPreferredSize().height, close.getPreferredSize().height))
            );
    }

    public void closeTab(){
        fireCloseEvent();
        // Clearing the listeners after firing means a second closeTab notifies no one.
        removeListners();
    }
    
    protected void removeListners(){
    	closeListner.clear();
    }
    
    protected void fireCloseEvent(){
        // The size is read on each pass, so a listener added during the close is also called.
        for(int i = 0; i < closeListner.size(); i++){
            closeListner.get(i).close(this);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // The width comes from the animation and the painter's cap; the height comes from the
        // layout.
        return new Dimension(Math.min(getPrefferedWidth(), maxWidth), (int)super.getPreferredSize().getHeight());
    }
    
    @Override
    public int getPrefferedWidth(){
    	// For example, fraction 0.5 gives 90 pixels. Before the first timing event fractionSize is
    	// 0, so the width is 0.
    	return (int) (fractionSize * prefferedTabWidth);
    }

    public JLabel getIcon() {
        return icon;
    }

    private int getMaxLabelWidth() {
        // close is assigned after label, so label text requested before that gets a width of 0.
        if (close == null) {
            return 0;
        }
        // For example, a 180 pixel tab with a 16 pixel icon and a 16 pixel close button leaves
        // 180-16-16-13-8 = 127 pixels for the label.
        return getWidth() - icon.getPreferredSize().width - close.getPreferredSize().width -
               labelOffset - 8;
    }

    @Override
    public void setIcon(ImageIcon icon){
        this.icon.setIcon(icon);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    @Override
    public void addCloseListner(CloseListener closeListner) {
        this.closeListner.add(closeListner);
    }

	@Override
	public void begin() {
	        // The children stay hidden while the width animates and are shown again in end.
	        JUtils.executeOrInvokeLater(new Runnable(){
	            public void run(){
	                icon.setVisible(false);
	                close.setVisible(false);
	                label.setVisible(false);
	            }});	    
	    }

	@Override
	public void end() {
	        JUtils.executeOrInvokeLater(new Runnable(){
	            public void run(){
	                icon.setVisible(true);
	                close.setVisible(true);
	                label.setVisible(true);
	            }});	    
	    }

	@Override
	public void repeat() {
	        
	    }

	@Override
	public void timingEvent(float fraction) {
		// revalidate makes the layout call getPreferredSize again with the new fraction.
		fractionSize = fraction;
		this.revalidate();
	}

	@Override
	public void setCloseVisible(boolean visible) {
		// The field is set first because the overridden setVisible on the button reads it.
		closeVisible = visible;
		close.setVisible(visible);
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	@Override
	public TabPainter getTabPainter() {
		return tabPainter;
	}
}
