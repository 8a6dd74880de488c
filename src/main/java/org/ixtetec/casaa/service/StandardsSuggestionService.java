package org.ixtetec.casaa.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.users.User;
import org.ixtetec.utils.services.Service;
import org.ixtetec.utils.services.ServiceException;

/**
 * Interface that defines methods to provide suggestions for lesson plan Standards
 * assignments.
 * 
 */
public interface StandardsSuggestionService extends Service {
  /**
   * Method to delete assignments for a given URL(s). 
   *  
   * @param lessonPlanIdentifier List of unique identifiers for a lesson plan (list
   * of URLs).
   * @param user User who owns these assignments.
   * @throws ServiceException if the delete operation fails.
   */
  void delete(String lessonPlanIdentifier, User user)
  throws ServiceException;
  
  /**
   * Method to obtain existing assignments for a given URL(s). 
   * 
   * @param lessonPlanIdentifier List of unique identifiers for a lesson plan (list
   * of URLs). 
   * @param user User who owns these assignments.
   * @return StandardsList representing the Standards previously assigned to this URL.
   * @throws ServiceException if the get operation fails.
   */
  StandardsList getAssignments(String lessonPlanIdentifier, User user)
  throws ServiceException;
  
  /**
   * Method to get the authors for lesson plans.
   * 
   * @return List of all author names (Strings) being stored in the underlying 
   * repository for lesson plans.
   */
  List getAuthors();
 
  
  /**
   * Method to get the topics for lesson plans.
   * 
   * @return List of all topics (Strings) being stored in the underlying 
   * repository for lesson plans.
   */
  List getTopics();
 
  
  /**
   * Method to delete specified Standards for a given URLs.
   * 
   * @param lessonPlanIdentifier List of unique identifiers for a lesson plan (list
   * of URLs).
   * @param user User who owns these assignments.
   * @param removeStandards Set of StandardWrapper objects that need to be removed.
   * @throws ServiceException if the remove operation fails.
   */
  void removeStandards(String lessonPlanIdentifier, User user, 
      Set removeStandards) throws ServiceException;
  
  /**
   * Method to save the list of user assigned standards("feedback") 
   * as "meta-data" for the lessonplan(s) represented by urls. 
   * 
   * @param lessonPlanIdentifier List of unique identifiers for a lesson plan (list
   * of URLs).
   * @param user User who owns these assignments.
   * @param assignedStandards StandardWrapper objects representing the 
   * assignments.
   * @param deleteExisting boolean value that indicates whether any existing 
   * "meta-data" for these URLs should be deleted first
   * @throws ServiceException if the save operation fails.
   */
  void saveStandards(String lessonPlanIdentifier, User user,
      Set assignedStandards, boolean deleteExisting) 
      throws ServiceException;
  
  /**
   * Method to generate suggestions using the Standards Recommendation System
   * for the given URL(s). 
   * 
   * @param lessonPlanIdentifier List of unique identifiers for a lesson plan (list
   * of URLs). 
   * @param metadataConstraints Constraints used for this search
   * @param feedbackStandards StandardWrapper objects representing the feedback
   * Standards
   * @return StandardsList containing the Standards suggested by the Standards
   * Recommendation System for this URL
   * @throws ServiceException if the suggest operation fails.
   * @see org.ixtetec.casaa.search.MetadataConstraints
   */
  StandardsList suggestStandards(String lessonPlanIdentifier, 
      MetadataConstraints metadataConstraints,
      Set feedbackStandards) 
      throws ServiceException;
  
  /**
   * Method that will return a Map of all the users assignments. 
   * 
   * @param user for which the get operation will be performed on their
   * assignment file.
   * @return Map of assignments for a given user. The key is the urls (as 
   * <code> List </code> ) and the value is the <code> StandardsList </code> 
   * created with urls and relevance assignments that are stored. The 
   * <code> StandardsList </code> is created with <code> StandardWrapper </code>
   * objects.
   */
  Map getAssignments(User user);
  
  /**
   * Method that will return the StandardWrapper for a given identifier.
   * 
   * @param identifier for a Standard.
   * @return StandardsWrapper corresponding to the given identifier for a 
   * Standard.
   */
  StandardWrapper getStandardWrapper(String identifier);
  
  /**
   * Method that will return a Map of StandardWrappers for a List of identifiers.
   * 
   * @param identifiers to obtain the StandardsWrappers for. 
   * @return Map where the key is a given identifier and the value is the 
   * StandardWrapper object corresponding to the identifier.
   */
  Map getStandardWrappers(List identifiers);
}
