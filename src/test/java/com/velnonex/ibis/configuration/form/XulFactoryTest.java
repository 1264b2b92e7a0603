/*
 * Checks that XulFactory hands each element to the widget registered for its namespace URI. A
 * registered namespace yields that widget's result, and an unregistered one fails with the
 * namespace named in the message.
 */
package com.velnonex.ibis.configuration.form;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import com.velnonex.web.extjs.form.FormPanel;

public class XulFactoryTest
{

	@Test
	public void handsElementsToTheWidgetOfTheirNamespace() throws Exception {
		XulFactory xulFactory = new XulFactory();
		FormPanel formPanel = new FormPanel();
		xulFactory.register(formPanel);
		assertSame(formPanel, xulFactory.parse(DocumentHelper.parseText(
				"<FormPanel xmlns='http://velnonex.com/widget/ISFormPanel'><Items/></FormPanel>").getRootElement(), false));
		try{
			// No widget is registered for urn:other, so XulFactory.parse throws
			// IllegalArgumentException before any widget runs.
			xulFactory.parse(DocumentHelper.parseText("<FormPanel xmlns='urn:other'><Items/></FormPanel>").getRootElement(), false);
			fail("an unknown namespace was accepted");
		}catch(IllegalArgumentException e){
			assertTrue(e.getMessage().contains("urn:other"));
		}
	}

}
