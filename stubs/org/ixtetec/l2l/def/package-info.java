/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
@XmlSchema(namespace = "http://www.textlab.example/ns", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = @XmlNs(prefix = "cnlp", namespaceURI = "http://www.textlab.example/ns"))
package org.ixtetec.l2l.def;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
