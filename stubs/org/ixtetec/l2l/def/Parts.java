/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
package org.ixtetec.l2l.def;

import javax.xml.bind.annotation.XmlType;

/**
 * The <code>&lt;cnlp:parts&gt;</code> element; what {@link Term#getParts()} holds.
 */
@XmlType(name = "parts")
public class Parts extends PartsType {
}
