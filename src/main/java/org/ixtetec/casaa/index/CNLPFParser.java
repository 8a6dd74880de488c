package org.ixtetec.casaa.index;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Parses a CNLP STANDARD file
 */
public class CNLPFParser {

  // The path of the transcript to be parsed
  private File path;
  // The XML DOM of the transcript
  private Document doc;
  // A hashtable of the extraction categories, whose entries are LinkedLists
  private Hashtable extractions;

  // The line separator used in this system
  private static final String LINE_SEPARATOR =
    System.getProperty("line.separator");

  // The XML DOM tag of a single extraction in the output document
  private static final String UPPER_EXTRACTION_TAG = "EXTRACTION";

  // The top level tag of the XML DOM of the output document used for
  // returning XML extractions
  private static final String UPPER_EXTRACTIONS_TAG = "EXTRACTIONS";

  // The XML DOM of the output document used for returning XML
  // extractions.  Tags at this level have an attribute (NAME_ATTR) that
  // holds the name of the category.  For example, People, Organizations,
  // Locations, and Events are category names.
  private static final String UPPER_CATEGORY_TAG = "CATEGORY";

  // The XML DOM tag for sentences
  private static final String SENTENCE_TAG = "sentence";

  // The XML DOM tag for the top-level sentences
  private static final String SENTENCES_TAG = "sentences";

  // The XML DOM tag for phrases
  private static final String PHRASE_TAG = "phrase";

  // The XML DOM tag for tokens
  private static final String TOKEN_TAG = "tok";

  // The XML DOM tag for parses
  private static final String PARSE_TAG = "parse";

  // The XML DOM tag for extractions
  private static final String EXTRACTION_TAG = "extraction";

  // The XML DOM attribute name that represents a word or phrase
  private static final String BASE_ATTR = "base";

  // The XML DOM attribute name that represents the type of an extraction
  private static final String TYPE_ATTR = "cat";

  // The XML DOM attribute name that represents the text of an extraction
  private static final String TEXT_ATTR = "text";

  // The XML DOM attribute name that represents the name of an extraction
  // category
  private static final String NAME_ATTR = "name";

  // A space
  private static final String SPACE = " ";

  // Represents failure to find an occurrence of a substring
  private static final int NOT_FOUND = -1;

  // Represents the constraint definitions for extractions from a ttng file
  private static final String[][] EXTRACTION_ARRAY =
  { {"People", "per"},
    {"Locations", "bldg", "city", "cntry", "cont", "geo", "geoadj", "isl",
     "lab", "lake", "mtn", "rvr", "sea", "prov", "reg", "st", "ter", "water"},
    {"Organizations", "org", "lawgrp", "gov", "govorg", "grp", "co", "edu",
     "milgrp"},
    {"Events", "milevnt", "nevnt", "war"}
  };

  // The hashtable of the extraction categories.
  private static final Hashtable EXTRACTION_TYPES = initExtractionTypes();


  // Creates the DOM of a parsing
  public CNLPFParser( File path) {

    // The file is parsed once here; parse() and getExtractions() only read the resulting DOM.
    this.path = path;

    // Create an XML DOM from the transcript
    DOMParser dom = new DOMParser();

    // A failure to parse does not abort construction; it is only printed, and the fallback below
    // keeps doc non-null.
    try {
      // Do not resolve external entities
      dom.setFeature( "http://xml.org/sax/features/external-general-entities", false);
      dom.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
      dom.parse( path.getPath());
    }
    catch ( Exception e) {
      System.out.println( "cannot parse " + e);
    }

    doc = dom.getDocument();
    // An empty DOM when there was no file to parse
    if ( doc == null) doc = new DocumentImpl();

    extractions = initExtractions();

  }

  /**
   * Returns all of the tokens and phrases that are parses of the
   * transcript.
   */
  public String parse() {
    // The token/phrases to be stored
    StringBuffer out = new StringBuffer();

    // The dom of the sentences
    Element sentencesElem = (Element)doc.getElementsByTagName( SENTENCES_TAG).item( 0);

    // Only the first sentences element is read; a document without one yields an empty string.
    if ( sentencesElem == null) return out.toString();

    NodeList sentences = sentencesElem.getElementsByTagName( SENTENCE_TAG);

    for ( int sChild = 0; sChild < sentences.getLength(); sChild++) {

      // getChildNodes gives direct children only, so deeper tok and phrase elements are reached
      // only through the phrase handling below.
      NodeList parseChildren =
        ((Element)sentences.item( sChild)).getChildNodes();

      for ( int pChild = 0; pChild < parseChildren.getLength(); pChild++) {

        String pChildName = parseChildren.item( pChild).getNodeName();

        if ( pChildName.equals( TOKEN_TAG)) {
            // The cast holds because only element nodes carry the tok name; text nodes are named
            // "#text" and match neither branch.
            Element tokElem = (Element)parseChildren.item( pChild);
            // getAttribute returns an empty string when base is absent, so such a token still adds
            // an empty line.
            out.append( tokElem.getAttribute( BASE_ATTR));
            out.append( LINE_SEPARATOR);
        }

        else if ( pChildName.equals( PHRASE_TAG)) {
          Element phrElem = (Element)parseChildren.item( pChild);

          // Add the base form of the phrase to the output
          out.append( phrElem.getAttribute( BASE_ATTR));
          out.append( LINE_SEPARATOR);

          // Get the elements of the phrase that are tokens.
          NodeList tokenSequence = phrElem.getElementsByTagName( TOKEN_TAG);

          // If there is more than one token, add those tokens to the
          // output (which allows a match within a phrase)
          if ( tokenSequence.getLength() > 1) {
            for ( int tokNum = 0; tokNum < tokenSequence.getLength(); tokNum++) {
              Element tokElem = (Element)tokenSequence.item( tokNum);
              out.append( tokElem.getAttribute( BASE_ATTR));
              out.append( LINE_SEPARATOR);
            }
          }

          // Get the elements of the phrase that are phrases in and of
          // themselves.
          NodeList subPhrases = phrElem.getElementsByTagName( PHRASE_TAG);

          // If there are multi-word subphrases, add their bases to
          // the output (which allows a match within a phrase)
          for ( int phrNum = 0; phrNum < subPhrases.getLength(); phrNum++) {
            Element subPhrElem = (Element)subPhrases.item( phrNum);
            String phraseBase = subPhrElem.getAttribute( BASE_ATTR);
            if ( NOT_FOUND != phraseBase.indexOf( SPACE)) {
              out.append( phraseBase);
              out.append( LINE_SEPARATOR);
            }
          }
        }
      }
    }
    return out.toString();
  }


  /**
   * Returns the XML DOM representation of the extractions in the
   * transcript.  They are organized according to category.  Within a
   * category, the extractions are organized according to their order of
   * occurrence in the document.
   */
  public String getExtractions() {
    // Start from empty categories
    extractions = initExtractions();

    // Get a list of all the extractions
    NodeList extractionList = doc.getElementsByTagName( EXTRACTION_TAG);

    // Step through the extractions, adding the text for the extraction to
    // the hashtable.
    for ( int extNum = 0; extNum < extractionList.getLength(); extNum++) {

      // The current extraction.
      Element curExt = (Element)extractionList.item( extNum);

      // Get the extraction's attributes.
      String typeAttr = curExt.getAttribute( TYPE_ATTR);
      String textAttr = curExt.getAttribute( TEXT_ATTR);

      // If the extraction is not the kind we're interested in do not add
      // it.
      if ( EXTRACTION_TYPES.containsKey( typeAttr)) {
        // Every type key maps to a category that initExtractions created, so this get never
        // returns null. Appending keeps document order, because getElementsByTagName returns
        // elements in that order; duplicate texts are kept.
        String category = (String)EXTRACTION_TYPES.get( typeAttr);
        ((LinkedList)extractions.get( category)).add( textAttr);
      }
    }

    // A new DOM for the return document.
    Document extDoc = new DocumentImpl();

    // The top level entries in the return DOM
    Element rootElem = extDoc.createElement( UPPER_EXTRACTIONS_TAG);
    extDoc.appendChild( rootElem);

    // Get an iterator over the categories of extractions.
    Iterator categoryIter = extractions.keySet().iterator();

    // Step through the categories of extractions
    while ( categoryIter.hasNext()) {
      String categoryName = (String)categoryIter.next();

      // Get the text of the extractions for a category.
      ListIterator extTextList =
        ((LinkedList)extractions.get( categoryName)).listIterator();

      // Don't add the category unless there are extractions to add.
      if ( extTextList.hasNext()) {
        // Add the category to the output.
        Element categoryElem = extDoc.createElement( UPPER_CATEGORY_TAG);
        rootElem.appendChild( categoryElem);
        categoryElem.setAttribute( NAME_ATTR, categoryName);

        // Step through the text for the extractions in a category.
        while ( extTextList.hasNext()) {
          Element extractionElem = extDoc.createElement( UPPER_EXTRACTION_TAG);
          categoryElem.appendChild( extractionElem);
          Text extractionText =
            extDoc.createTextNode( (String)extTextList.next());
          extractionElem.appendChild( extractionText);
        }
      }
    }

    // Now write the document DOM to a string stream so that it can be
    // returned

    // Create a place to write the return document
    StringWriter outBuffer = new StringWriter();
    BufferedWriter out = new BufferedWriter( outBuffer);

    //Use an XMLSerializer to do the work of writing out the DOM
    OutputFormat outFormat = new OutputFormat();
    // The output is indented by 2 spaces, wrapped at 72 columns and written without an XML
    // declaration.
    outFormat.setIndenting( true);
    outFormat.setIndent( 2);
    outFormat.setLineWidth( 72);
    outFormat.setOmitXMLDeclaration( true);

    XMLSerializer serializer = new XMLSerializer( outFormat);
    serializer.setOutputCharStream( out);
    try {
      serializer.serialize( extDoc);
    }
    catch ( IOException e) {}

    // Return the extraction DOM as a string
    return outBuffer.toString();

  }


  /**
   * Initializes the extractions hashtable.
   */
  private Hashtable initExtractions() {

    // Create a new hashtable for the categories of extractions.
    Hashtable newExtractions = new Hashtable();

    // Step through the categories of extractions, adding a linked list
    // for each.
    for ( int i = 0; i < EXTRACTION_ARRAY.length; i++) {
      // Column 0 of each row is the category name; every call builds fresh empty lists, so earlier
      // results are discarded.
      newExtractions.put( EXTRACTION_ARRAY[i][0], new LinkedList());
    }

    return newExtractions;
  }


  /**
   * Initializes a hashtable with each entry being the name of the category
   * in which an extraction type belongs to.
   */
  private static Hashtable initExtractionTypes() {

    // Create a hashtable for all the ttng extraction types.
    Hashtable newExtractionTypes = new Hashtable();

    // Step through the extraction categories.
    for ( int i = 0; i < EXTRACTION_ARRAY.length; i++) {
      // Add each of the category's extraction types to the hashtable.
      for ( int j = 1; j < EXTRACTION_ARRAY[i].length; j++) {
        // Types start at index 1 and map to the row's name, so "city" maps to "Locations". A type
        // listed under two rows keeps the later one, since put overwrites.
        newExtractionTypes.put( EXTRACTION_ARRAY[i][j], EXTRACTION_ARRAY[i][0]);
      }
    }

    return newExtractionTypes;

  }
}
