/*
 * Walks a StandardsSuggestionService through a fixed sequence for one URL string. It suggests
 * standards, saves every even-indexed suggestion for the default user and reads the saved
 * assignments back. It then suggests again with author, topic and grade constraints plus the saved
 * set as feedback, removes one assignment, and looks up wrappers by identifier, singly and in
 * bulk. Properties must be loaded and the data.dir and kb.dir substitutions registered before the
 * factory is asked for the service. All output is gathered in one buffer and printed once at the
 * end.
 */
package org.ixtetec.casaa.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.Constants;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.services.ServiceException;
import org.ixtetec.utils.services.ServiceFactory;
import org.ixtetec.utils.strings.StringHelper;

/**
 * Sample code to demonstrate the use of the 
 * <code> StandardsSuggestionService </code>
 * 
 */
public class StandardsSuggestionServiceDemo {
  private static Log log = 
    LogFactory.getLog(StandardsSuggestionServiceDemo.class);
  
  public static void main(String[] argv) {
    // Loading must come first so that the two substitutions below can read data.dir and kb.dir,
    // falling back to ./data and ./kb when they are unset.
    PropertyHolder.loadProperties();
    PropertyHolder.addPropertySubstitution("data.dir", 
        PropertyHolder.getProperty("data.dir", "./data"));
    PropertyHolder.addPropertySubstitution("kb.dir", 
        PropertyHolder.getProperty("kb.dir", "./kb"));
    
    ServiceFactory serviceFactory = null;
    try {
      // The factory is obtained only after the substitutions are registered, so any service
      // configuration that refers to those directories sees the resolved values.
      serviceFactory = ServiceFactory.getInstance();
      StandardsSuggestionService service = (StandardsSuggestionService)
          serviceFactory.getService("suggestion.service");
      
      // The same string is the key for every later suggest, save, read and remove call, so each
      // step operates on the assignments written by the step before it.
      String urls = "http://www.sample-lessons.example";
      StringBuffer messageBuffer = new StringBuffer();

      // create a set of default constraints for MetaDataConstraints
      MetadataConstraints metadataConstraints = new MetadataConstraints();

      // get the suggestions for Standards for this set of urls 
      // with no feedback
      StandardsList standardsList = service.suggestStandards(urls, 
          metadataConstraints, null);

      messageBuffer.append("1. Suggested Standards for - ").append(urls).
          append(" with constraints - ").append(
          metadataConstraints.toString()).append(StringHelper.LINE_SEP);
      
      // keep track of every even standard wrapper suggested 
      Set<StandardWrapper> assignedStandards = new HashSet<StandardWrapper>();
      // The list is iterated only when non-null, so a null result just leaves section 1 without
      // entries.
      if (standardsList != null) {
        int numOfStandards = standardsList.getSize();

        for (int i = 0; i < numOfStandards; i++) {
          StandardWrapper wrapper = standardsList.getStandardAt(i);    	
          messageBuffer.append(i).append("] ").append(wrapper.getText()).
          append(StringHelper.LINE_SEP).append(StringHelper.LINE_SEP);

          // keep track of every even standard wrapper suggested   
          if (i % 2 == 0) {
            // With five suggestions, indices 0, 2 and 4 are kept, giving three wrappers; the
            // HashSet drops any wrapper equal to one already held.
            assignedStandards.add(wrapper);
          }
        }    
      }

      messageBuffer.append(
          "**************************************************************").
          append(StringHelper.LINE_SEP);
      
      // saved even numbered standards as relevant standards for these urls
      messageBuffer.append("2. Saved even numbered assignments as relevant " +
      		"assignments for the given urls.").append(StringHelper.LINE_SEP);
      
      // add even standards to relevant assignments file
      service.saveStandards(urls, Constants.DEFAULT_USER, assignedStandards, 
          true);

      messageBuffer.append(
          "**************************************************************").
          append(StringHelper.LINE_SEP);

      // now get assignments from relevance assignment file
      standardsList = service.getAssignments(urls, Constants.DEFAULT_USER);
      // This read happens after the save, so the listing shows what the save stored for the
      // default user.
      messageBuffer.append("3. Saved Standards for - ").append(urls).
          append(" for user - ").append(Constants.DEFAULT_USER.getFirstName()).
          append(StringHelper.LINE_SEP);

      if (standardsList != null) {
        int numOfStandards = standardsList.getSize();

        for (int i = 0; i < numOfStandards; i++) {
          StandardWrapper wrapper = standardsList.getStandardAt(i);
          messageBuffer.append(i).append("] ").
          append(wrapper.getText()).append(StringHelper.LINE_SEP).
          append(StringHelper.LINE_SEP);
        }
      }
      
      messageBuffer.append(
          "**************************************************************").
          append(StringHelper.LINE_SEP);

      // get list of available topics and authors in lesson plans
      List authorsList = service.getAuthors();
      // Both lists need at least one entry, because the first element of each is read as a
      // constraint below.
      List topicsList = service.getTopics();
      
      // add some constraints to the search for these urls
      metadataConstraints.setAuthor((String)authorsList.get(0));
      metadataConstraints.setTopic((String)topicsList.get(0));
      // Together with the next line, this narrows the constrained search to grades 4 through 8.
      metadataConstraints.setStartGrade(4);
      metadataConstraints.setEndGrade(8);
      
      // get suggestions again for these urls with these constraints but also 
      // specify the even standards suggested previously as "relevant" 
      standardsList = service.suggestStandards(urls, metadataConstraints, 
          assignedStandards);

      // This section reflects both the new constraints and the even-indexed wrappers passed as
      // feedback.
      messageBuffer.append("\"4. More like these\" and Suggested Standards " +
      		"for - ").append(urls).append(" with constraints - ").
          append(metadataConstraints.toString()).
          append(StringHelper.LINE_SEP);

      if (standardsList != null) {
        int numOfStandards = standardsList.getSize();
        
        for (int i = 0; i < numOfStandards; i++) {
          StandardWrapper wrapper = standardsList.getStandardAt(i); 
          messageBuffer.append(i).append("] ").
          append(wrapper.getText()).append(StringHelper.LINE_SEP).
          append(StringHelper.LINE_SEP);
        }
      }
      
      messageBuffer.append(
          "**************************************************************").
          append(StringHelper.LINE_SEP);

      // remove first standard wrapper as an assignment for these urls
      Set<StandardWrapper> removeAssignments = 
        new HashSet<StandardWrapper>();
      // A HashSet iterator has no defined order, so the removed wrapper is any one of the saved
      // set, not necessarily suggestion 0. At least one wrapper must have been saved, or next()
      // throws NoSuchElementException.
      removeAssignments.add(assignedStandards.iterator().next());
      service.removeStandards(urls, Constants.DEFAULT_USER, removeAssignments);
      messageBuffer.append("5. Saved Standards for - ").append(urls).
          append(" for user - ").append(Constants.DEFAULT_USER.getFirstName()).
          append(StringHelper.LINE_SEP);
      
      // Reading again after the removal shows the remaining assignments for the user.
      standardsList = service.getAssignments(urls, Constants.DEFAULT_USER);
      
      // Identifiers gathered here feed the bulk lookup, so it covers exactly the assignments
      // listed in section 5.
      List identifiersList = new ArrayList();
      if (standardsList != null) {
        int numOfStandards = standardsList.getSize();

        for (int i = 0; i < numOfStandards; i++) {
          StandardWrapper wrapper = standardsList.getStandardAt(i);
          
          identifiersList.add(wrapper.getIdentifier());
          
          messageBuffer.append(i).append("] ").
          append(wrapper.getText()).append(StringHelper.LINE_SEP).
          append(StringHelper.LINE_SEP);
        }
      }
      
      messageBuffer.append(
          "**************************************************************").
          append(StringHelper.LINE_SEP);

      // get the StandardWrapper object for a given identifier (for Standard)
      String identifier = standardsList.getStandardAt(0).getIdentifier();
      // Index 0 is read without a null or size check, so at least one assignment must survive the
      // removal. A null wrapper simply omits section 6.
      StandardWrapper wrapper = service.getStandardWrapper(identifier);
      if (wrapper != null) {
        messageBuffer.append("6. StandardWrapper text for identifier - ").
            append(identifier).append(" is: ").append(wrapper.getText()).
            append(StringHelper.LINE_SEP);        
      }
      
      // add a bad standard identifier to demonstrate error handling
      identifiersList.add("BadIdentifier");
      
      // get the map of StandardsWrappers for a given List of identifiers
      Map identifierToStandardWrapperMap = service.getStandardWrappers(
          identifiersList);
      // Entries print in the order of the returned map's key set, which need not match
      // identifiersList.
      Set identifiers = identifierToStandardWrapperMap.keySet();
      Iterator iter = identifiers.iterator();
      
      while (iter.hasNext()) {
        identifier = (String)iter.next();
        wrapper = (StandardWrapper)identifierToStandardWrapperMap.get(
            identifier);
        // A missing wrapper and a wrapper with null text both produce the "Null" line; the added
        // "BadIdentifier" entry exercises that branch.
        if (wrapper != null && wrapper.getText() != null) {
          messageBuffer.append("StandardWrapper text for identifier - ").
              append(identifier).append(" is: ").append(wrapper.getText()).
              append(StringHelper.LINE_SEP);
        } else {
          messageBuffer.append("Null StandardWrapper for identifier - ").
              append(identifier).
              append(StringHelper.LINE_SEP);
        }
      }
      
      // Output is printed only here, so an exception thrown earlier discards everything buffered
      // so far.
      System.out.println(messageBuffer.toString());
    } catch (IOException ioe) {
      // Each catch clause logs its cause and lets main return without printing any buffered
      // output.
      log.error("Failed to initialize StandardsSuggestionService.", ioe);
    } catch (ClassNotFoundException cnfe) {
      log.error("Service is not an instance of StandardsSuggestionService.", 
          cnfe);
    } catch (ServiceException se) {
      log.error("Failed to obtain StandardsSuggestionService", se);
    }
  }
}
