/* Stand-in for the maker's milavel.domainobject library (not published here): written from CASAA's callers. */
package milavel.domainobject;

/**
 * A plain organization bean (id and name), used as a node object by the test tree page.
 */
public class Organization {

    private String id;

    private String name;

    public Organization(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
