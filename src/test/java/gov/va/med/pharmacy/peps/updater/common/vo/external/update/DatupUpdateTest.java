/*
 * Round-trips a DatupUpdate with two FdbArchive entries through JAXB. It marshals to XML and
 * parses the result with a namespace-aware DOM parser. The test then checks the root name, the
 * namespace of every child and the order of the child elements. Finally it unmarshals the XML and
 * confirms that each field and flag comes back.
 */
package gov.va.med.pharmacy.peps.updater.common.vo.external.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DatupUpdateTest {

	/**
	 * Namespace expected on the root and on every child element; it is a path, not a URL.
	 */
	private static final String NS = "gov/va/med/pharmacy/peps/updater/common/vo/external/update";

	@Test
	public void marshalsInTheNamespaceAndUnmarshalsBack() throws Exception {
		ObjectFactory factory = new ObjectFactory();
		DatupUpdate update = factory.createDatupUpdate();
		update.getFdbArchive().add(archive(factory, "1", true, false));
		update.getFdbArchive().add(archive(factory, "2", false, true));
		JAXBContext context = JAXBContext.newInstance(DatupUpdate.class);

		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(update, xml);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the DOM parser leaves getNamespaceURI and getLocalName null,
		// and the assertions below would fail.
		dbf.setNamespaceAware(true);
		Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString())))
				.getDocumentElement();
		assertEquals(NS, root.getNamespaceURI());
		assertEquals("datupUpdate", root.getLocalName());
		Element first = (Element) root.getElementsByTagNameNS(NS, "fdbArchive").item(0);
		// The booleans appear as attributes holding the text true or false, not as child elements.
		assertEquals("true", first.getAttribute("incremental"));
		assertEquals("false", first.getAttribute("custom"));
		StringBuilder order = new StringBuilder();
		// Walks every child node; a whitespace text node has a null namespace and would fail the
		// check, so the marshalled XML is expected to have no indentation.
		for (Node child = first.getFirstChild(); child != null; child = child.getNextSibling()) {
			assertEquals(NS, child.getNamespaceURI());
			order.append(child.getLocalName()).append(' ');
		}
		// The trailing space comes from the append after each name.
		assertEquals("previousSessionDate newSessionDate dbVersion message ", order.toString());

		DatupUpdate back = (DatupUpdate) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
		assertEquals(2, back.getFdbArchive().size());
		// The second archive was built with n set to 2, incremental false and custom true.
		FdbArchive second = back.getFdbArchive().get(1);
		assertEquals("prev2", second.getPreviousSessionDate());
		assertEquals("new2", second.getNewSessionDate());
		assertEquals("v2", second.getDbVersion());
		assertEquals("msg2", second.getMessage());
		assertFalse(second.isIncremental());
		assertTrue(second.isCustom());
		assertTrue(back.getFdbArchive().get(0).isIncremental());
	}

	/**
	 * Each string field gets its prefix plus n, e.g. n of 2 gives prev2, new2, v2 and msg2, so
	 * values from the two archives can be told apart after the round trip.
	 */
	private static FdbArchive archive(ObjectFactory factory, String n, boolean incremental, boolean custom) {
		FdbArchive archive = factory.createFdbArchive();
		archive.setPreviousSessionDate("prev" + n);
		archive.setNewSessionDate("new" + n);
		archive.setDbVersion("v" + n);
		archive.setMessage("msg" + n);
		archive.setIncremental(incremental);
		archive.setCustom(custom);
		return archive;
	}
}
