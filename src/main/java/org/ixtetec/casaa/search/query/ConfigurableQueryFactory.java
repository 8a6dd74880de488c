/*
 * Chooses a QueryFactory implementation by query type and delegates query building to it.
 * getInstance creates the singleton and, on that first call, loads the configured query types. For
 * each type it instantiates the class named by the property "<type>.queryFactory.class" and keeps
 * those that implement QueryFactory in a static map. Both public getQuery methods use the
 * configured default type (default "lucene"), and they return null when no factory is registered
 * under it.
 */
package org.ixtetec.casaa.search.query;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

public class ConfigurableQueryFactory implements QueryFactory {

    public static final String LUCENE_QUERY = "lucene.query";
    public static final String LEMUR_QUERY = "lemur.query";

    private static Log log = LogFactory.getLog(ConfigurableQueryFactory.class);
    //queryType - queryFactory
    private static Map queryFactories = new HashMap();

    private static final String DEFAULT_QUERY_TYPE_KEY =
            ConfigurableQueryFactory.class.getName() + ".queryType.default";
    private static final String DEFAULT_QUERY_TYPE = PropertyHolder.getProperty(
            DEFAULT_QUERY_TYPE_KEY, "lucene");

    private static final String QUERY_TYPES_KEY = ConfigurableQueryFactory.class.
            getName() + ".queryTypes";
    private static final String QUERY_FACTORY_CLASS_SUFFIX =
            ".queryFactory.class";



    /**
     * Singleton Implementation
     **/
    private static ConfigurableQueryFactory ourInstance;

    private ConfigurableQueryFactory() {}

    /**
     * Synchronized lazy creation, so loadQueryFactories runs once, under the lock, before any
     * caller receives the instance.
     */
    public static synchronized ConfigurableQueryFactory getInstance() {
        if (ourInstance == null) {
            ourInstance = new ConfigurableQueryFactory();
            ourInstance.loadQueryFactories();
        }
        return ourInstance;
    }

    /** implements QueryFactory Interface **/

    public Object getQuery(CNLPQuery cnlpQuery,boolean useFeedback) {
        //delegate using the default query type
        return getQuery(DEFAULT_QUERY_TYPE, cnlpQuery,useFeedback);
    }

    /**
     * Unlike the CNLPQuery variant, a missing factory here returns null without logging.
     */
    public Object getQuery(List terms,boolean useFeedback){
        Object query = null;
        QueryFactory queryFactory = getQueryFactory(DEFAULT_QUERY_TYPE);
        if(queryFactory != null){
            query = queryFactory.getQuery(terms,useFeedback);
        }
        return query;
    }

    private Object getQuery(String queryType, CNLPQuery cnlpQuery,boolean useFeedback) {
        QueryFactory queryFactory = getQueryFactory(queryType);
        if (queryFactory == null) {
            log.error(" No QueryFactory implementation supports queryType - " +
                      queryType);
            System.err.println(" No QueryFactory implementation supports queryType - " +
                      queryType);
            return null;
        }
        return queryFactory.getQuery(cnlpQuery,useFeedback);
    }

    private QueryFactory getQueryFactory(String queryType) {
        if (queryFactories.containsKey(queryType)) {
            return (QueryFactory) queryFactories.get(queryType);
        } else {
            return null;
        }
    }


    /**
     * For example, a queryTypes list holding "lucene" leads to a lookup of
     * "lucene.queryFactory.class". Types whose class cannot be instantiated, or does not implement
     * QueryFactory, are logged and skipped while the rest still register. A missing or empty list
     * leaves the map empty.
     */
    public void loadQueryFactories() {
        List queryTypes = PropertyHolder.getListValue(QUERY_TYPES_KEY);
        if (queryTypes == null || queryTypes.isEmpty()) {
            log.error(" No " + QUERY_TYPES_KEY + " property specified.");
            System.err.println(" No " + QUERY_TYPES_KEY + " property specified.");
            return;
        }
        Iterator iterator = queryTypes.iterator();
        while (iterator.hasNext()) {
            String queryType = (String) iterator.next();
            String className = PropertyHolder.getProperty(queryType +
                    QUERY_FACTORY_CLASS_SUFFIX);
            Object object = ClassHelper.newInstance(className);
            // A null result from ClassHelper.newInstance is treated as a load failure for this
            // type.
            if (object == null) {
                log.error(className +
                                   " , no such class could be loaded for queryType - " +
                                   queryType);
                continue;
            }
            if (!QueryFactory.class.isInstance(object)) {
                log.error(className + " does not implement " +
                          QueryFactory.class.getName());
                continue;
            }
            queryFactories.put(queryType, object);

        }
    }

}
