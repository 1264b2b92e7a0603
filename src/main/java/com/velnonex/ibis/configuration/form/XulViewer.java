package com.velnonex.ibis.configuration.form;

import java.io.File;

import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import com.velnonex.web.extjs.form.FormPanel;

/**
 * Shows the form described by the XML file named by the first argument in a window.
 */
public class XulViewer
{

	public static void main(String[] args) throws Exception {
		Document document = new SAXReader().read(new File(args[0]));
		XulFactory xulFactory = new XulFactory();
		xulFactory.register(new FormPanel());
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(xulFactory.parse(document.getRootElement(), false));
		frame.pack();
		frame.setVisible(true);
	}

}
