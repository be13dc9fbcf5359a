/**
 * Puts every XML element of this package's JAXB classes in one namespace, qualified in the XML.
 */
@XmlSchema(namespace = "gov/va/med/pharmacy/peps/updater/common/vo/external/update", elementFormDefault = XmlNsForm.QUALIFIED)
package gov.va.med.pharmacy.peps.updater.common.vo.external.update;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
