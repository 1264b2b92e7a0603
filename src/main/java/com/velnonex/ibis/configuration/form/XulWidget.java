package com.velnonex.ibis.configuration.form;

import javax.swing.JComponent;

/**
 * A widget that builds a Swing component from the XML elements of its namespace.
 */
public interface XulWidget
{

	String getNamespaceURI();

	JComponent parse(org.dom4j.Element element, XulFactory xulFactory, boolean designMode);

}
