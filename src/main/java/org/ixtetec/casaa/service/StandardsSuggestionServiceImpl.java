/*
 * Adapts an assignment service, looked up by name in init(), into a facade that works with
 * StandardWrapper and StandardsList values instead of Standard objects. Incoming wrappers go
 * through getStandards, which resolves each one by identifier through the assignment service.
 * Outgoing results are rebuilt as wrappers from identifiers and text. init() must succeed before
 * any other call. delete, the per-URL getAssignments, removeStandards, saveStandards and
 * suggestStandards throw a ServiceException when the service is unset, getAuthors and getTopics
 * return null, and the remaining methods use the field without checking. Failures from the
 * assignment service are logged and rethrown as ServiceException carrying the lesson plan
 * identifier and, where given, the user.
 */
package org.ixtetec.casaa.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.relevance.RelevanceFileType;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.casaa.search.results.ResultRow;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.users.User;
import org.ixtetec.utils.services.AbstractService;
import org.ixtetec.utils.services.ServiceException;
import org.ixtetec.utils.services.ServiceFactory;

/**
 * Implementation of Service that provides suggestions for lesson plan Standards 
 * assignments.
 * 
 */
public class StandardsSuggestionServiceImpl extends AbstractService implements 
StandardsSuggestionService {
  
  private static Log log = LogFactory.getLog(StandardsSuggestionServiceImpl.class);

  /**
   * Error message when the service does not get initialized correctly
   */
  private static final String NO_SERVICE_ERROR = "Service is not initialized " +
      "correctly. Cannot provide services.";
 
  /**
   * AssignmentService obtained in init() for accessing AssignmentService methods
   */
  private AssignmentService service;
  
  /**
   * Returns null rather than throwing when init() has not set the assignment service, so callers
   * must handle a null list; getTopics behaves the same way.
   */
  public List getAuthors() {
    List authors = null;
    
    if (service != null) {
      authors = service.getAuthors();
    }
    
    return authors;
  }
    
  public List getTopics() {
    List topics = null;
    
    if (service != null) {
      topics = service.getTopics();
    }
    
    return topics;
  }
    
  public void delete(String lessonPlanIdentifier, User user) 
  throws ServiceException {
    if (service != null) {
      // Every Exception is caught here, including runtime ones, so any failure of the delete
      // reaches the caller as a ServiceException.
      try {
        service.deleteAssignment(lessonPlanIdentifier, user);
      } catch (Exception e) {
        log.error("Failed to delete assignment for urls - " + 
            lessonPlanIdentifier + " for user = " + user, e);
        
        throw new ServiceException("Delete service failed for urls - " + 
            lessonPlanIdentifier + " for user = " + user, e);
      }
    } else {
      throw new ServiceException(NO_SERVICE_ERROR);
    }
  }
  
  
  public StandardsList getAssignments(String lessonPlanIdentifier, User user) 
  throws ServiceException {
    // Starts as an empty list, so a lesson plan with no stored assignment yields an empty
    // StandardsList rather than null, unlike suggestStandards.
    StandardsList standardsList = new StandardsList();
    
    if (service != null) {
      try {
        List<StandardWrapper> standardWrappers = 
          new ArrayList<StandardWrapper>();
        
        RelevanceAssignment rAssignment = 
          service.getRelevanceAssignment(lessonPlanIdentifier, user);

        // populate suggestions only if there was a relevance assignment 
        // for this url
        if (rAssignment != null) {
          Set standards = rAssignment.getRelStandards();
          if (standards != null) {
            Iterator iterator = standards.iterator();
            
            while(iterator.hasNext()) {
              Standard standard = (Standard) iterator.next();
              // Display text is asked of the assignment service here, whereas getAssignments(User)
              // takes the Standard's own getText().
              StandardWrapper wrapper = new StandardWrapper(
                  standard.getIdentifier(), service.getDisplayText(standard));
              
              standardWrappers.add(wrapper);
            }
            
            // Set even when the assignment holds an empty set of standards, which gives a list
            // with no wrappers.
            standardsList.setStandardWrappers(standardWrappers);
          }
        } else if (log.isDebugEnabled()) {
          log.debug("No relevance assignment exists for urls - " + 
              lessonPlanIdentifier + " for user - " + user);
        }
      } catch (Exception e) {
        log.error("Failed to get assignment for urls - " + 
            lessonPlanIdentifier + " for user = " + user, e);
        
        throw new ServiceException("Get service failed for urls - " + 
            lessonPlanIdentifier + " for user = " + user, e);
      }
    } else {
      throw new ServiceException(NO_SERVICE_ERROR);
    }
    
    return standardsList;
  }
  
  public void removeStandards(String lessonPlanIdentifier, User user, 
      Set removeStandards)
  throws ServiceException {
    if (service != null) {
      // getStandards never returns null, so a null wrapper set reaches editAssignment as an empty
      // set.
      Set standards = getStandards(removeStandards);
      
      try {
        service.editAssignment(lessonPlanIdentifier, standards, user);
      } catch (Exception e) {
        log.error("Failed to edit assignment for urls - " + 
            lessonPlanIdentifier + " for user = " + user, e);
        
        throw new ServiceException("Edit service failed for urls - " + 
            lessonPlanIdentifier + " for user = " + user, e);
      }
    } else {
      throw new ServiceException(NO_SERVICE_ERROR);
    }
  }
  
  public void saveStandards(String lessonPlanIdentifier, User user, 
      Set assignedStandards, boolean overwrite) 
  throws ServiceException {
    if (service != null) {
      Set standards = getStandards(assignedStandards);
      
      if (standards != null) {
        try {
          // The existing assignments are cleared through this class's own delete(); if that fails,
          // the ServiceException is caught below and rethrown as a save failure, and nothing is
          // saved.
          if (overwrite) {
            delete(lessonPlanIdentifier, user);
          }
          
          service.saveAssignments(lessonPlanIdentifier, standards, user);
        } catch (Exception e) {
          log.error("Failed to save assignment for urls - " + 
              lessonPlanIdentifier + " for user = " + user, e);
          
          throw new ServiceException("Save service failed for urls - " + 
              lessonPlanIdentifier + " for user = " + user, e);
        }
      } else {
        log.error("No Standards constructed from StandardWrappers.");
        
        throw new ServiceException("No Standards constructed from " +
            "StandardWrappers. Failed to save assigned Standards.");
      }
    } else {
      throw new ServiceException(NO_SERVICE_ERROR);
    }
  }
  

  public StandardsList suggestStandards(String lessonPlanIdentifier, 
      MetadataConstraints metadataConstraints, Set feedbackStandardWrappers) 
  throws ServiceException {
    StandardsList standardsList = null;
    
    if (service != null) {
      // Resolved before the try block; a null feedback set becomes an empty set.
      Set feedbackStandards = getStandards(feedbackStandardWrappers);
      // The assignment service fills this result set in place instead of returning results.
      ResultSet resultSet = new ResultSet();

      try {
        // metadataConstraints must not be null. When it carries no user, the user tied to the tool
        // assignments file is written into the caller's own constraints object, so the change
        // stays visible after the call.
        if (metadataConstraints.getUser() == null) {
          metadataConstraints.setUser( 
              RelevanceFileType.TOOL_ASSIGNMENTS_FILE.getUser());
        }

        service.suggestStandards(lessonPlanIdentifier, metadataConstraints, 
            feedbackStandards, resultSet);
                        
        List resultRows = resultSet.getResultRows();

        // populate suggestions only if there were results returned for this query
        if (resultRows != null && resultRows.isEmpty() == false) {
          // Rows keep their order; each one becomes a wrapper whose text is looked up by the row's
          // standard identifier.
          standardsList = new StandardsList();
          List<StandardWrapper> standardWrappers = 
            new ArrayList<StandardWrapper>();
          
          Iterator iterator = resultRows.iterator();
          
          while(iterator.hasNext()) {
            ResultRow resultRow = (ResultRow) iterator.next();

            String identifier = resultRow.getStandardIdentifier();
            StandardWrapper wrapper = new StandardWrapper(identifier, 
                service.getDisplayText(identifier));
            
            standardWrappers.add(wrapper);
          }
          
          standardsList.setStandardWrappers(standardWrappers);
        } else if (log.isDebugEnabled()) {
          log.debug("No suggestions available for urls - " + 
              lessonPlanIdentifier);
        }
      } catch (IOException ioe) {
        log.error("Failed to suggest standards for urls - " + 
            lessonPlanIdentifier, ioe);
        
        throw new ServiceException("Suggest service failed for urls - " + 
            lessonPlanIdentifier, ioe);
      }
    } else {
      throw new ServiceException(NO_SERVICE_ERROR);
    }

    return standardsList;
  }
    
  
  public Map getAssignments(User user){
    Map assignmentsMap = new HashMap();
    // Requires a successful init(); there is no guard against an unset service here.
    List assignments = service.getAssignments(user);
    
    Iterator iterator = assignments.iterator();
    
    while (iterator.hasNext()) {
      RelevanceAssignment assignment = (RelevanceAssignment)iterator.next();
      LessonPlan lp = assignment.getLessonPlan();
      List urls = lp.getUrls();
      Set relStandards = assignment.getRelStandards();
      List wrappers = new ArrayList();
      Iterator relIterator = relStandards.iterator();
      
      while (relIterator.hasNext()) {
        Standard standard = (Standard) relIterator.next();
        StandardWrapper wrapper = new StandardWrapper(standard.getIdentifier(), 
            standard.getText());
        
        wrappers.add(wrapper);
      }
      
      StandardsList sList = new StandardsList(wrappers);

      // Keys are the lesson plans' URL lists, compared by List equality, so if two assignments
      // have equal URL lists, the later one replaces the earlier in the map.
      assignmentsMap.put(urls, sList);
    }
    
    return assignmentsMap;
  }
  
  public StandardWrapper getStandardWrapper(String identifier) {
    StandardWrapper wrapper = null;
    // Returns null after logging when no Standard exists for the identifier; getStandardWrappers
    // relies on that null.
    Standard standard = service.getStandard(identifier);
    
    if (standard != null) {
      wrapper = new StandardWrapper(identifier, standard.getDisplayText());
    } else {
      log.error("Failed to obtain Standard for identifier -" + identifier + ".");
    }
    
    return wrapper;
  }
    
  public Map getStandardWrappers(List identifiers){
    Map wrappers = new HashMap();
    Iterator iterator = identifiers.iterator();
    
    while (iterator.hasNext()) {
      String identifier = (String)iterator.next();
      StandardWrapper wrapper = getStandardWrapper(identifier);
      
      if (wrapper == null) {
        log.error("Failed to obatin standard wrapper for identifier - " +
            identifier);
        
        // An unknown identifier still gets an entry, with null text, so every distinct identifier
        // passed in appears as a key; a repeated identifier simply overwrites its own entry.
        wrapper = new StandardWrapper(identifier, null);
      }
      
      wrappers.put(identifier, wrapper);
    }
    
    return wrappers;
  }
  
  /**
   * Turns wrappers back into Standard objects by identifier, adding whatever getStandard returns
   * to a new HashSet. A null input gives an empty set, never null.
   */
  private Set getStandards(Set standardWrappers) {
    Set standards = new HashSet();
    
    if (standardWrappers != null) {
      Iterator iterator = standardWrappers.iterator();
      
      while (iterator.hasNext()) {
        StandardWrapper standardWrapper = (StandardWrapper)iterator.next();
        Standard standard = service.getStandard(
            standardWrapper.getIdentifier());
        
        standards.add(standard);
      }
    }
    
    return standards;
  }
  
  @Override
  public void init() throws ServiceException {
    try {
      // The service registered under "assignment" is cast to AssignmentService; IOException and
      // ClassNotFoundException from the factory are logged and wrapped so that callers see only
      // ServiceException.
      service = (AssignmentService)ServiceFactory.getInstance().getService(
        "assignment");
    } catch (IOException ioe) {
      log.error("Failed to obtain AssignmentService from ServiceFactory.", ioe);
      throw new ServiceException("Failed to obtain AssignmentService from ServiceFactory.", ioe);
    } catch (ClassNotFoundException cnfe) {
      log.error("Service instance is not an AssignmentService.", cnfe);
      throw new ServiceException("Service instance is not an AssignmentService.", cnfe);
    }
  }
}
