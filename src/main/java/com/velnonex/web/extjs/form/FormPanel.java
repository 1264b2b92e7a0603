/*
 * Turns a dom4j form description into a Swing panel that previews its layout. The panel gets a
 * size and border, then each child of "Items" becomes a label-and-field row in a two-column
 * GridBagLayout, or a nested fieldset, column group or tab set. Buttons from "Buttons" go into a
 * right-aligned strip at the bottom. One GridBagConstraints object is passed down through parse,
 * processItems and processItem, and each placed row advances its gridy, so later rows land below
 * earlier ones. The prepareGBCLeft and prepareGBCRight helpers reset the shared constraints before
 * each label or field.
 */
package com.velnonex.web.extjs.form;

import com.velnonex.ibis.configuration.form.XulFactory;
import com.velnonex.ibis.configuration.form.XulWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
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
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class FormPanel extends JPanel implements XulWidget
{

	@Override
	public String getNamespaceURI() {
		return "http://velnonex.com/widget/ISFormPanel";
	}

	@Override
	public JComponent parse(org.dom4j.Element element, XulFactory xulFactory,
			boolean designMode) {
		// Passing this as the target panel makes the top-level form the only panel that gets a
		// button strip, because buttons are added only when the panel is this.
		return parse(this, element, xulFactory, designMode);
	}

	/**
	 * A null panel means a nested FieldSet, and a fresh JPanel is built for it. The method fills
	 * the panel it is given and also returns it.
	 */
	public JComponent parse(JPanel panel, org.dom4j.Element element, XulFactory xulFactory,
			boolean designMode) {
		if(panel == null){ panel = new JPanel(); }
		int width = 300;
		int height = panel.getSize().height;
		try{
			// A percent sign is stripped and the rest is read as a plain number, so "80%" gives 80
			// and "800" is capped to 500. If the attribute is missing or unparsable, the width
			// stays 300 and the height stays the panel's current height.
			width = Integer.parseInt(element.attributeValue("width").replaceAll("%", ""));
			if(width > 500){width = 500;}
		}catch(Exception e){}
		try{
			height = Integer.parseInt(element.attributeValue("height").replaceAll("%", ""));
		}catch(Exception e){}
		panel.setSize(new Dimension(width, height));
		String title = element.attributeValue("title");
		if(title != null){
			panel.setBorder(new TitledBorder(new LineBorder(Color.BLACK), title));
		}else{
			panel.setBorder(new LineBorder(Color.BLACK));
		}
		String collapsed = "false";
		// A FieldSet replaces the border set above. Its title shows "[ ] " when collapsed and "[x]
		// " otherwise, and the comparison is lowercased, so "TRUE" counts as collapsed.
		if(element.getName().equals("FieldSet")){
			panel.setOpaque(false);
			if(title == null){title = "";}
			if(element.attributeValue("collapsed") != null){
				collapsed = element.attributeValue("collapsed").toLowerCase();
			}
			if(collapsed.equals("true")){
				title = "[ ] " + title;
			}else{
				title = "[x] " + title;
			}
			panel.setBorder(new TitledBorder(new LineBorder(Color.BLACK), title));
		}

		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		if(!collapsed.equals("true")){
			// A missing "Items" element iterates an empty list, so the form then has only buttons
			// or nothing.
			for(Object item : element.element("Items") == null ? java.util.Collections.emptyList() : element.element("Items").elements()){
				if (item instanceof org.dom4j.Element){
					org.dom4j.Element e = (org.dom4j.Element)item;
					String label = "label";
					try{
						if(!e.attributeValue("label").isEmpty()){
							label = e.attributeValue("label");
						}
					}catch(Exception err){}

					if(e.getName().equals("FieldSet")){
						if(title == null){title = "";}
						prepareGBCRight(c);
						c.gridwidth = 2;
						c.gridx = 0;
						c.anchor = GridBagConstraints.CENTER;
						c.insets = new Insets(5,5,5,5);
						c.fill = GridBagConstraints.HORIZONTAL;
						// The nested FieldSet is parsed recursively into its own panel and spans
						// both grid columns.
						panel.add(parse(null, e, xulFactory, designMode), c);
						c.gridy++;
					}
					if(e.getName().equals("Column")){
						prepareGBCRight(c);
						c.gridwidth = 2;
						c.gridx = 0;
						c.anchor = GridBagConstraints.CENTER;
						c.insets = new Insets(5,5,5,5);
						c.fill = GridBagConstraints.HORIZONTAL;
						JPanel pane = new JPanel();
						pane.setOpaque(false);
						panel.add(pane, c);
						pane.setLayout(new GridBagLayout());
						prepareGBCLeft(c);
						int xpos = 0;
						c.anchor = GridBagConstraints.CENTER;
						c.insets = new Insets(5,5,5,5);
						c.fill = GridBagConstraints.HORIZONTAL;
						// Each "Items" child becomes one column at the next grid x. The column's
						// share of extra width comes from columnWidth, and it falls back to 0.5
						// when that value is missing or not a number.
						for(Object child : e.elements()){
							if (child instanceof org.dom4j.Element){
								org.dom4j.Element e2 = (org.dom4j.Element)child;
								if(e2.getName().equals("Items")){
									String columnWidth = e2.attributeValue("columnWidth");
									try{
										c.weightx = Double.parseDouble(columnWidth);
									}catch(Exception er){
										c.weightx = 0.5;
									}
									c.gridx = xpos++;
									JPanel colPanel = new JPanel();
									colPanel.setOpaque(false);
									colPanel.setLayout(new GridBagLayout());
									// Each column starts from fresh constraints, so its rows are
									// numbered independently of the outer panel.
									processItems(e2, label, width, new GridBagConstraints(), colPanel);
									pane.add(colPanel,c);
								}
							}
						}
						c.gridy++;
					}
					if(e.getName().equals("TabPanel")){
						prepareGBCRight(c);
						c.gridwidth = 2;
						c.gridx = 0;
						c.anchor = GridBagConstraints.CENTER;
						c.insets = new Insets(5,5,5,5);
						c.fill = GridBagConstraints.HORIZONTAL;
						JTabbedPane tabPane = new JTabbedPane();
						panel.add(tabPane, c);

						int i = 0;
						for(Object child : e.elements()){
							if (child instanceof org.dom4j.Element){
								org.dom4j.Element e2 = (org.dom4j.Element)child;
								String title2 = e2.attributeValue("title");
								// The counter advances only for untitled tabs, so tabs titled A,
								// none, none become "A", "Tab 1", "Tab 2".
								if(title2 == null) {title2 = "Tab " + ++i;}
								JPanel tabContent = new JPanel();
								tabContent.setOpaque(false);
								tabContent.setLayout(new GridBagLayout());
								processItems(e2, label, width, new GridBagConstraints(), tabContent);
								//add filler to push content to top
								GridBagConstraints filler = new GridBagConstraints();
								prepareGBCLeft(filler);
								filler.weightx = 1;
								filler.weighty = 0.2;
								filler.gridwidth = 2;
								filler.fill = GridBagConstraints.BOTH;
								JPanel fillerPane = new JPanel();
								fillerPane.setOpaque(false);
								tabContent.add(fillerPane, filler);
								tabPane.add(title2, tabContent);
							}
						}
						int activeTab = 0;
						try{
							activeTab = Integer.parseInt(e.attributeValue("activeTab"));
						}catch(Exception er){}
						// An activeTab at or beyond the tab count is ignored, and the default
						// selection is kept.
						if(activeTab < tabPane.getTabCount()){
							tabPane.setSelectedIndex(activeTab);
						}
						c.gridy++;
					}

					// Container names such as FieldSet, Column and TabPanel match no branch in
					// processItem, so this call adds widgets only for plain field elements.
					processItem(e, label, width, c, panel);


				}
			}

			//BUTTONS

			if(element.element("Buttons") != null && panel == this){
				for(Object item : element.element("Buttons").elements()){
					if (item instanceof org.dom4j.Element){
						org.dom4j.Element e = (org.dom4j.Element)item;
						String name = "name";
						try{
							if(!e.attributeValue("name").isEmpty()){
								name = e.attributeValue("name");
							}
						}catch(Exception err){}
						String label = "label:";
						try{
							if(!e.attributeValue("label").isEmpty()){
								label = e.attributeValue("label");
							}
						}catch(Exception err){}
						if(e.getName().equals("Button")){
							JButton jButton = new JButton(label);
							if(e.attributeValue("icon") != null){
								String iconUri = e.attributeValue("icon");
								// An icon path without an http or https scheme is prefixed with a
								// fixed local base. If the icon fails to load, the button is still
								// added, just without an icon.
								if(!iconUri.startsWith("http://") && !iconUri.startsWith("https://")){
									iconUri="http://localhost:8000"+iconUri;
								}
								try{
									jButton.setIcon(new ImageIcon(new java.net.URL(iconUri)));
								}catch(Exception err){}
							}
							buttonPanel.add(jButton);
						}
					}
				}
			}

		}else{ //collapsed
			// A collapsed panel skips all items and buttons and shows only an empty placeholder
			// spanning both columns.
			prepareGBCRight(c);
			c.gridwidth = 2;
			c.gridx = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(5,5,5,5);
			c.weightx = 1.0d;
			c.weighty = 0d;
			panel.add(new JPanel(), c);
		}

		// The button strip is added only if at least one Button element was found.
		if(buttonPanel.getComponentCount() > 0){
			prepareGBCRight(c);
			c.gridwidth = 2;
			c.gridx = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2,5,5,5);
			panel.add(buttonPanel,c);
		}
		return panel;
	}

	/**
	 * Any element not named "Items" is searched recursively until "Items" elements are reached. A
	 * tab element can therefore hold its "Items" at any depth.
	 */
	private void processItems(org.dom4j.Element items, String label, int width, GridBagConstraints c, JPanel panel){
		if(!items.getName().equals("Items")){
			for(Object child: items.elements()){
				if(child instanceof org.dom4j.Element){
					processItems((org.dom4j.Element)child, label, width, c, panel);
				}
			}
			return;
		}
		for(Object child : items.elements()){
			if (child instanceof org.dom4j.Element){
				org.dom4j.Element e = (org.dom4j.Element)child;
				// The label is reset for each child so that a missing label does not carry over
				// from the previous field.
				label = "label";
				try{
					if(!e.attributeValue("label").isEmpty()){
						label = e.attributeValue("label");
					}
				}catch(Exception er){}

				processItem(e, label, width, c, panel);
				// When the child was a field, processItem has already advanced gridy, so rows step
				// by two here. GridBagLayout gives empty rows no height, so this leaves no visible
				// gap.
				c.gridy++;
			}
		}
	}

	/**
	 * Each recognised element adds a label in the left column and a widget in the right column on
	 * the current row, then moves to the next row. Element names that match no branch add nothing.
	 */
	private void processItem(org.dom4j.Element e, String label, int width, GridBagConstraints c, JPanel panel){
		//TEXTFIELD
		if(e.getName().equals("TextField")){
			JLabel jLabel = new JLabel(label +":");
			JTextField jTextField = new JTextField();
			jTextField.setSize(new Dimension(width, jTextField.getPreferredSize().height));
			jTextField.setText(e.getText());
			prepareGBCLeft(c);
			panel.add(jLabel, c);
			prepareGBCRight(c);
			panel.add(jTextField, c);
			c.gridy++;
		}
		//DATEFIELD
		if(e.getName().equals("DateField")){
			JLabel jLabel = new JLabel(label +":");
			JTextField jTextField = new JTextField();
			jTextField.setSize(new Dimension(width, jTextField.getPreferredSize().height));
			// DateField is previewed as a disabled text field holding a fixed placeholder, not an
			// editable date.
			jTextField.setText("DATEFIELD");
			jTextField.setEnabled(false);
			prepareGBCLeft(c);
			panel.add(jLabel, c);
			prepareGBCRight(c);
			panel.add(jTextField, c);
			c.gridy++;
		}
		//UPLOADFIELD
		if(e.getName().equals("UploadField")){
			JLabel jLabel = new JLabel(label +":");
			JTextField jTextField = new JTextField();
			jTextField.setSize(new Dimension(width, jTextField.getPreferredSize().height));
			jTextField.setText("UPLOAD: " + e.getText());
			jTextField.setEnabled(false);
			prepareGBCLeft(c);
			panel.add(jLabel, c);
			prepareGBCRight(c);
			panel.add(jTextField, c);
			c.gridy++;
		}
		//COMBOBOX

		if(e.getName().equals("ComboBox")){
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Only StoreItem children that carry a value attribute become entries. An item without
			// one is skipped, not added as empty.
			for(Object child : e.elements("StoreItem")){
				if (child instanceof org.dom4j.Element){
					org.dom4j.Element subE = (org.dom4j.Element)child;
					if(subE.attribute("value") != null){
						model.addElement(subE.attributeValue("value"));
					}
				}
			}
			JLabel jLabel = new JLabel(label +":");
			JComboBox jComboBox = new JComboBox(model);
			jComboBox.setSize(new Dimension(width, jComboBox.getPreferredSize().height));
			prepareGBCLeft(c);
			panel.add(jLabel, c);
			prepareGBCRight(c);
			panel.add(jComboBox, c);
			c.gridy++;
		}
		//CHECKBOX
		if(e.getName().equals("CheckBox")){
			// A checkbox shows its text on the box itself, so the left column gets an empty label
			// to keep both columns aligned.
			JLabel jLabel = new JLabel("");
			JCheckBox jCheckBox = new JCheckBox(label);
			jCheckBox.setOpaque(false);
			String selected = e.attributeValue("selected");
			if(selected != null && selected.toLowerCase().equals("true")){
				jCheckBox.setSelected(true);
			}
			prepareGBCLeft(c);
			panel.add(jLabel, c);
			prepareGBCRight(c);
			panel.add(jCheckBox, c);
			c.gridy++;
		}

		//TEXTAREA

		if(e.getName().equals("TextArea")){
			JLabel jLabel = new JLabel(label +":");
			JTextArea jTextArea = new JTextArea(e.getText());
			int rows = 3;
			try{
				// Rows default to 3. A negative count keeps that default, while 0 is accepted as
				// given.
				int parsedRows = Integer.parseInt(e.attributeValue("rows"));
				if(parsedRows >= 0){
					rows = parsedRows;
				}
			}catch(Exception er){}
			jTextArea.setRows(rows);
			jTextArea.setLineWrap(true);
			prepareGBCLeft(c);
			// The label is anchored to the top right so that it lines up with the first line of
			// the multi-line area, not its middle.
			c.anchor = GridBagConstraints.NORTHEAST;
			panel.add(jLabel, c);
			prepareGBCRight(c);
			JScrollPane jScrollPane = new JScrollPane(jTextArea);
			// Lines wrap, so only vertical scrolling is needed.
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			panel.add(jScrollPane, c);
			c.gridy++;
		}
	}

	/**
	 * The field column ends its row and takes all extra width through weightx 1, and the right
	 * inset of 20 keeps it off the border.
	 */
	private void prepareGBCRight(GridBagConstraints c){
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(2,5,2,20);
	}

	/**
	 * The label column does not grow and keeps its label right-aligned against the field. Both
	 * helpers leave gridy alone, which stays the caller's job.
	 */
	private void prepareGBCLeft(GridBagConstraints c){
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets = new Insets(2,20,2,5);
	}

}
