package com.velnonex.ibis.configuration.form;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Keeps the registered widgets by their namespace URI and hands each element on to the widget
 * of its namespace.
 */
public class XulFactory
{

	private final Map<String, XulWidget> widgets = new HashMap<String, XulWidget>();

	public void register(XulWidget widget) {
		widgets.put(widget.getNamespaceURI(), widget);
	}

	public JComponent parse(org.dom4j.Element element, boolean designMode) {
		XulWidget widget = widgets.get(element.getNamespaceURI());
		if(widget == null){
			throw new IllegalArgumentException("No widget registered for namespace '" + element.getNamespaceURI() + "'");
		}
		return widget.parse(element, this, designMode);
	}

}
