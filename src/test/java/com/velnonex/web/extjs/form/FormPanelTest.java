/*
 * Pins the expected behaviour of FormPanel by building forms from XML strings through a
 * XulFactory, as the viewer does, and then inspecting the resulting Swing tree by child index.
 * Small helpers read label or field text, read border titles, and check whether any text field
 * lies nested in a container. Each test covers one element kind: plain fields, field sets,
 * columns, tabs, and buttons, whose icons are served by a local HTTP server.
 */
package com.velnonex.web.extjs.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.velnonex.ibis.configuration.form.XulFactory;

public class FormPanelTest
{

	/** Builds the form as the viewer does: through a factory with a FormPanel registered. */
	static JComponent build(String attributes, String items) throws Exception {
		XulFactory xulFactory = new XulFactory();
		xulFactory.register(new FormPanel());
		// Attributes are spliced raw into the start tag, so callers pass complete attribute text
		// such as width='80%' or an empty string; items goes in unchanged as the inner XML.
		String xml = "<FormPanel xmlns='http://velnonex.com/widget/ISFormPanel' " + attributes + ">" + items + "</FormPanel>";
		return xulFactory.parse(DocumentHelper.parseText(xml).getRootElement(), false);
	}

	static String text(Component component) {
		// Anything that is not a JLabel is cast to JTextField, so calling this on any other
		// component type throws ClassCastException.
		return component instanceof JLabel ? ((JLabel)component).getText() : ((JTextField)component).getText();
	}

	static String title(Component component) {
		// Assumes the component carries a TitledBorder; any other border fails the cast.
		return ((TitledBorder)((JComponent)component).getBorder()).getTitle();
	}

	static boolean holdsTextField(Container container) {
		// Depth-first search over all descendants; every Swing component is a Container, so the
		// recursion also walks into combo boxes, scroll panes and other compound components.
		for(Component child : container.getComponents()){
			if(child instanceof JTextField || child instanceof Container && holdsTextField((Container)child)){
				return true;
			}
		}
		return false;
	}

	@Test
	public void fields() throws Exception {
		// Labelled fields are expected to add a label and then the field, so indexes advance in
		// pairs; an empty label and a missing label both read label:.
		JComponent form = build("width='80%'", "<Items>"
				+ "<TextField label='Name'>Ada</TextField>"
				+ "<DateField label=''/>"
				+ "<UploadField>cv.pdf</UploadField>"
				+ "<ComboBox label='Color'><StoreItem value='red'/><StoreItem label='none'/><StoreItem value='blue'/></ComboBox>"
				+ "<CheckBox label='Agree' selected='TRUE'/>"
				+ "<TextArea label='Notes' rows='5'>hi</TextArea>"
				+ "<TextArea label='More' rows='-2'/>"
				+ "</Items>");
		assertEquals(80, form.getWidth());
		assertEquals("Name:", text(form.getComponent(0)));
		assertEquals("Ada", text(form.getComponent(1)));
		assertEquals(80, form.getComponent(1).getWidth());
		assertEquals("label:", text(form.getComponent(2)));
		assertEquals("DATEFIELD", text(form.getComponent(3)));
		assertFalse(form.getComponent(3).isEnabled());
		assertEquals("label:", text(form.getComponent(4)));
		assertEquals("UPLOAD: cv.pdf", text(form.getComponent(5)));
		assertFalse(form.getComponent(5).isEnabled());
		assertEquals("Color:", text(form.getComponent(6)));
		JComboBox combo = (JComboBox)form.getComponent(7);
		// The StoreItem with only a label and no value is expected to be left out, which leaves
		// two entries.
		assertEquals(2, combo.getItemCount());
		assertEquals("red", combo.getItemAt(0));
		assertEquals("blue", combo.getItemAt(1));
		JCheckBox check = (JCheckBox)form.getComponent(9);
		assertEquals("Agree", check.getText());
		assertTrue(check.isSelected());
		assertEquals("Notes:", text(form.getComponent(10)));
		JTextArea notes = (JTextArea)((JScrollPane)form.getComponent(11)).getViewport().getView();
		assertEquals("hi", notes.getText());
		assertEquals(5, notes.getRows());
		// Index 13 follows the second text area's label at 12; its rows='-2' is expected to come
		// out as 3 rows.
		assertEquals(3, ((JTextArea)((JScrollPane)form.getComponent(13)).getViewport().getView()).getRows());

		// A width beyond 500 is expected to be capped at 500.
		assertEquals(500, build("width='900'", "<Items/>").getWidth());
	}

	@Test
	public void fieldSets() throws Exception {
		// collapsed='True' is given in mixed case; the collapsed set is expected to show [ ] and
		// hold no text field, while a set without Items stays open.
		JComponent form = build("", "<Items>"
				+ "<FieldSet title='Open'><Items><TextField label='A'/></Items></FieldSet>"
				+ "<FieldSet title='Closed' collapsed='True'><Items><TextField label='B'/></Items></FieldSet>"
				+ "<FieldSet title='Empty'/>"
				+ "</Items>");
		assertEquals("[x] Open", title(form.getComponent(0)));
		assertTrue(holdsTextField((Container)form.getComponent(0)));
		assertEquals("[ ] Closed", title(form.getComponent(1)));
		assertFalse(holdsTextField((Container)form.getComponent(1)));
		assertEquals("[x] Empty", title(form.getComponent(2)));
	}

	@Test
	public void column() throws Exception {
		// The second column's weight 'wide' is not a number, and the test expects it to fall back
		// to 0.5; both columns are expected on one grid row.
		JComponent form = build("", "<Items><Column>"
				+ "<Items columnWidth='0.3'><TextField label='Left'/></Items>"
				+ "<Items columnWidth='wide'><TextField label='Right'/></Items>"
				+ "</Column></Items>");
		JPanel pane = (JPanel)form.getComponent(0);
		GridBagLayout layout = (GridBagLayout)pane.getLayout();
		JPanel left = (JPanel)pane.getComponent(0);
		JPanel right = (JPanel)pane.getComponent(1);
		assertEquals("Left:", text(left.getComponent(0)));
		assertEquals("Right:", text(right.getComponent(0)));
		assertEquals(0, layout.getConstraints(left).gridx);
		assertEquals(1, layout.getConstraints(right).gridx);
		assertEquals(layout.getConstraints(left).gridy, layout.getConstraints(right).gridy);
		assertEquals(0.3, layout.getConstraints(left).weightx, 0);
		assertEquals(0.5, layout.getConstraints(right).weightx, 0);
	}

	@Test
	public void tabPanel() throws Exception {
		// activeTab is expected to count from zero, and untitled tabs are numbered among
		// themselves, so the third tab is Tab 2.
		JComponent form = build("", "<Items><TabPanel activeTab='1'>"
				+ "<Tab><Items><TextField label='A'/></Items></Tab>"
				+ "<Tab title='Second'><Items/></Tab>"
				+ "<Tab><Items/></Tab>"
				+ "</TabPanel></Items>");
		JTabbedPane tabs = (JTabbedPane)form.getComponent(0);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Tab 1", tabs.getTitleAt(0));
		assertEquals("Second", tabs.getTitleAt(1));
		assertEquals("Tab 2", tabs.getTitleAt(2));
		assertEquals(1, tabs.getSelectedIndex());
		assertTrue(holdsTextField((Container)tabs.getComponentAt(0)));
	}

	@Test
	public void buttons() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		// Port 0 asks the system for a free port, which the button XML then reads back from the
		// server's address.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/save.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try{
			JComponent form = build("", "<Items/><Buttons>"
					+ "<Button label='Save' icon='http://localhost:" + server.getAddress().getPort() + "/save.png'/>"
					+ "<Button icon='/icons/save.png'/>"
					+ "</Buttons>");
			JPanel buttons = (JPanel)form.getComponent(form.getComponentCount() - 1);
			JButton save = (JButton)buttons.getComponent(0);
			assertEquals("Save", save.getText());
			// A width of 7 matches the generated PNG, so the icon was really loaded from the
			// server.
			assertEquals(7, save.getIcon().getIconWidth());
			JButton unnamed = (JButton)buttons.getComponent(1);
			assertEquals("label:", unnamed.getText());
			// A path starting with a slash is expected to be prefixed with a fixed local base URL,
			// as the icon's description shows.
			assertEquals("http://localhost:8000/icons/save.png", ((ImageIcon)unnamed.getIcon()).getDescription());
		}finally{
			// Stopping in finally keeps the server from outliving a failed assertion; a delay of 0
			// stops it at once.
			server.stop(0);
		}
	}

}
