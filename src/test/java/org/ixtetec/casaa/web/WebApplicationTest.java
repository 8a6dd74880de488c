/*
 * Works the web application through real HTTP requests. startServer redirects each
 * casaa.properties location that starts with "var/" into a temporary folder, and serves the webapp
 * and the lesson folder from one Jetty on a free port. It then logs in as admin and runs Load
 * Standards and Index Standards, which every later suggestion depends on. Each test works through
 * a Browser, which keeps one session cookie, follows 302 redirects and fails on any final status
 * but 200. Tests check fragments of the returned HTML. The server, database and admin session are
 * shared by all tests, and the tests that assign standards end with Delete Assignment.
 */
package org.ixtetec.casaa.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.ixtetec.utils.properties.PropertyHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web jobs, as a browser does them: an in-process Jetty serves src/main/webapp (and the sample lesson
 * pages under /lessons), and each test posts the pages' forms with a session cookie.
 * Everything written (database, indexes) goes to a temporary folder.
 */
public class WebApplicationTest {

    private static Server server;
    /**
     * base, the root URL with the chosen port and no trailing slash, and lessonURL are set once in
     * startServer and read by every test and by Browser.open.
     */
    private static String base;
    private static String lessonURL;
    /** The administrator who loaded the standards; the session began before they were loaded. */
    private static Browser admin;

    @BeforeClass
    public static void startServer() throws Exception {
        File tmp = Files.createTempDirectory("casaa-web").toFile();
        Properties settings = new Properties();
        // getResourceAsStream gives null when casaa.properties is not on the classpath, and load
        // then fails with a NullPointerException.
        InputStream in = WebApplicationTest.class.getResourceAsStream("/casaa.properties");
        settings.load(in);
        in.close();
        for (String key : settings.stringPropertyNames()) {
            // Only values starting with "var/" after trimming are redirected, each as that
            // relative path under tmp; a value "var/db", for example, becomes tmp/var/db. Other
            // keys keep their configured values.
            if (settings.getProperty(key).trim().startsWith("var/")) {
                PropertyHolder.setProperty(key, new File(tmp, settings.getProperty(key).trim()).getPath());
            }
        }

        // Port 0 lets the operating system pick a free port, read back from the connector once the
        // server has started.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // With parent loader priority the webapp takes classes from the test classpath first, so
        // it shares the PropertyHolder settings made above instead of loading its own copy.
        webapp.setParentLoaderPriority(true);
        // Jetty scans only container-classpath jars matching this pattern, here the struts jars,
        // for META-INF resources such as tag library descriptors.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
        // Only these four configurations run: WEB-INF and web.xml setup, META-INF resources and
        // annotation scanning.
        webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
                new MetaInfConfiguration(), new AnnotationConfiguration()});
        ResourceHandler pages = new ResourceHandler();
        pages.setResourceBase("data/lessonplans");
        ContextHandler lessons = new ContextHandler("/lessons");
        lessons.setHandler(pages);
        // ContextHandlerCollection chooses by context path, so /lessons/... goes to the static
        // lesson pages and every other path to the webapp at "/".
        server.setHandler(new ContextHandlerCollection(lessons, webapp));
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        lessonURL = base + "/lessons/index.html";

        // Setup job (admin): load the standards of the source folders into the database, then index them.
        admin = login("admin", "admin");
        // Only the admin's search page links to getSetup.do; searchPageListsSourcesTopicsAndGrades
        // checks that a teacher's does not.
        assertTrue(admin.get("/getAssign.do").contains("getSetup.do"));
        // Loading runs before indexing, and both must come back to the setup page rather than to
        // an error or login page.
        assertTrue(admin.post("/setup.do", "method", "Load Standards").contains("CASAA: Setup"));
        assertTrue(admin.post("/setup.do", "method", "Index Standards").contains("CASAA: Setup"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void registerLogInAndOut() throws Exception {
        Browser b = new Browser();
        // A new Browser has no cookie, so the search page asks to log in.
        assertTrue(b.get("/getAssign.do").contains("Please log in"));
        assertTrue(b.post("/register.do", "method", "register", "username", "newcomer", "password", "pw",
                "firstname", "New", "lastname", "Comer", "email", "n@example.org").contains("Added user - newcomer"));
        // Registering an existing name is refused.
        assertTrue(b.post("/register.do", "method", "register", "username", "newcomer", "password", "pw")
                .contains("already exists"));
        assertTrue(b.post("/getLogin.do", "method", "login", "username", "newcomer", "password", "bad")
                .contains("Incorrect password."));
        assertTrue(b.post("/getLogin.do", "method", "login", "username", "nobody", "password", "pw")
                .contains("Invalid username."));
        String before = b.cookie;
        assertTrue(b.post("/getLogin.do", "method", "login", "username", "newcomer", "password", "pw")
                .contains("Logged in as newcomer"));
        // A successful login must set a session cookie different from the one held before it.
        assertFalse(b.cookie.equals(before));
        assertTrue(b.get("/logout.do?method=logout").contains("CASAA: Log in"));
        // After logout the same cookie no longer reaches the search page.
        assertTrue(b.get("/getAssign.do").contains("Please log in"));
    }

    @Test
    public void searchPageListsSourcesTopicsAndGrades() throws Exception {
        // A teacher's search page offers the sources, topics and grades found in the loaded
        // standards, plus the tree link, but no setup link.
        String page = login("teacher", "teacher").get("/getAssign.do");
        assertTrue(page.contains("<option value=\"Sample Standards Board\">"));
        assertTrue(page.contains("<option value=\"Sample Mathematics Council\">"));
        assertTrue(page.contains("<option value=\"Science\">"));
        assertTrue(page.contains("<option value=\"12\">"));
        assertTrue(page.contains("initTree.do"));
        assertFalse(page.contains("getSetup.do"));
    }

    @Test
    public void suggestForURLFileAndKeywords() throws Exception {
        Browser b = login("teacher", "teacher");
        // The URL query fetches the page from Jetty's /lessons context, since lessonURL points at
        // this server.
        String page = b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL", "query", lessonURL);
        assertTrue(page, page.contains("Plants need sunlight, water and air to grow."));
        assertTrue(page.contains("Sample Standards Board"));

        // upload sends the text as the file field formFile, and queryType "file" tells the action
        // to read it.
        page = b.upload("/assign.do", "plants.txt", "Bean plants need water and sunlight to grow.",
                "method", "Suggest Standards", "queryType", "file");
        assertTrue(page, page.contains("Plants need sunlight, water and air to grow."));

        // An empty URL with keywords and a selected author: the results must show the mathematics
        // source and no table cell naming the other source.
        page = b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL", "query", "",
                "keywords", "measure length", "selectedAuthor", "Sample Mathematics Council");
        assertTrue(page, page.contains("Sample Mathematics Council"));
        assertFalse(page.contains("<td>Sample Standards Board</td>"));
    }

    @Test
    public void assignRemoveDeleteEditAndLearn() throws Exception {
        Browser b = login("teacher", "teacher");
        String text = "Bean plants need water and sunlight to grow.";
        String page = b.upload("/assign.do", "beans.txt", text, "method", "Suggest Standards", "queryType", "file");
        // firstSuggestion reads the value of the first selectedRows checkbox, which the following
        // posts send back to act on that row.
        String first = firstSuggestion(page);
        page = b.post("/assign.do", "method", "More Like These", "selectedRows", first);
        assertTrue(page.contains("CASAA: Suggested standards"));
        page = b.post("/assign.do", "method", "Add Selected to My Assignment", "selectedRows", first);
        assertTrue(page, page.contains("My assignment for this resource (1)"));
        // With queryType file but no uploaded file, the empty-assignment message appears; the same
        // request with the file, next, shows the one assigned standard.
        assertTrue(b.post("/assign.do", "method", "Edit My Assignment", "queryType", "file")
                .contains("No standards are assigned to this resource."));
        page = b.upload("/assign.do", "beans.txt", text, "method", "Edit My Assignment", "queryType", "file");
        assertTrue(page, page.contains("Assigned standards (1)"));
        // Remove Selected without any selectedRows gives an error message instead of removing
        // anything.
        assertTrue(b.post("/assign.do", "method", "Remove Selected").contains("could not be completed"));
        page = b.post("/assign.do", "method", "Remove Selected", "selectedRows", first);
        assertTrue(page, page.contains("My assignment for this resource (0)"));

        page = b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL", "query", lessonURL);
        b.post("/assign.do", "method", "Add Selected to My Assignment", "selectedRows", firstSuggestion(page));
        page = b.post("/assign.do", "method", "Edit My Assignment", "queryType", "URL", "query", lessonURL);
        assertTrue(page, page.contains("Assigned standards (1)"));
        // After learning, the next suggestion posts useMyAssignments; its page must hold a
        // "<td>yes</td>" cell, which is gone once Delete Assignment has run.
        b.post("/assign.do", "method", "Learn From My Assignments");
        page = b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL", "query", lessonURL,
                "useMyAssignments", "useMyAssignments");
        // best first, each standard once, ranks in the list's order
        Matcher row = Pattern.compile("value=\"([^\"]+)\"/></td>\\s*<td>(\\d+)</td>(?s:.*?)<td>([0-9.]+)</td>")
                .matcher(page.substring(0, page.indexOf("My assignment for this resource")));
        List<String> listed = new ArrayList<String>();
        // last starts at Double.MAX_VALUE, so the first score always passes, and after each row it
        // takes that row's score: 0.9, 0.7, 0.7 passes, 0.7 then 0.8 fails. The rank must equal
        // the number of rows already read, so ranks run 0, 1, 2 and so on.
        for (double last = Double.MAX_VALUE; row.find(); last = Double.parseDouble(row.group(3))) {
            assertFalse(page, listed.contains(row.group(1)));
            assertEquals(listed.size(), Integer.parseInt(row.group(2)));
            assertTrue(page, Double.parseDouble(row.group(3)) <= last);
            listed.add(row.group(1));
        }
        assertTrue(page, page.contains("<td>yes</td>"));
        page = b.post("/assign.do", "method", "Delete Assignment");
        assertTrue(page.contains("My assignment for this resource (0)"));
        assertFalse(page, page.contains("<td>yes</td>"));
        // Done, and Learn with nothing assigned, both still land on the suggestions page.
        assertTrue(b.post("/assign.do", "method", "Done").contains("CASAA: Suggested standards"));
        assertTrue(b.post("/assign.do", "method", "Learn From My Assignments").contains("CASAA: Suggested standards"));
    }

    @Test
    public void relevancePopupShowsSelectedRows() throws Exception {
        Browser b = login("teacher", "teacher");
        String first = firstSuggestion(b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL",
                "query", lessonURL));
        // selectedRows=0 is a row index into the session's last suggestions, so the popup must
        // list the same standard firstSuggestion read from that page.
        String page = b.get("/relevancePopup.do?selectedRows=0");
        assertTrue(page.contains("Relevance of the selected suggestions"));
        assertTrue(page.contains("<td>" + first + "</td>"));
    }

    @Test
    public void treeExpandCollapseShowAndAdd() throws Exception {
        Browser b = admin;
        // A suggestion is made first, so the session has a resource to which the tree's Add action
        // assigns.
        b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL", "query", lessonURL);
        String node = "Science:Sample Standards Board";
        String page = b.get("/initTree.do");
        // shown counts the node links before expanding; expanding must add links, and posting the
        // same node again collapses it back to that count.
        int shown = nodes(page).size();
        assertTrue(page, nodes(page).contains(node));
        page = b.post("/expandTree.do", "TREE_ID", "standardsTree", "TREE_NODE_VALUE", node);
        List<String> expanded = nodes(page);
        assertTrue(page, expanded.size() > shown);
        // The link right after the expanded node, in page order, is taken as its first child.
        String child = expanded.get(expanded.indexOf(node) + 1);
        page = b.post("/expandTree.do", "TREE_ID", "standardsTree", "TREE_NODE_VALUE", node);
        assertEquals(shown, nodes(page).size());
        page = b.post("/showNode.do", "TREE_ID", "standardsTree", "TREE_NODE_VALUE", child);
        assertTrue(page, page.contains("Identifier: " + child));
        page = b.post("/assign.do", "method", "Add to My Assignment", "selectedTreeStandard", child);
        assertTrue(page, page.contains("My assignment for this resource (1)"));
        // Removes the assignment, so the shared admin session and database keep none from this
        // test.
        b.post("/assign.do", "method", "Delete Assignment");
    }

    @Test
    public void setupAddsAndDeletesUsers() throws Exception {
        // A new admin session, separate from the shared admin field.
        Browser admin = login("admin", "admin");
        assertTrue(admin.post("/setup.do", "method", "Add User", "username", "staff", "password", "pw")
                .contains("Added user - staff"));
        assertTrue(login("staff", "pw").get("/getAssign.do").contains("Edit My Assignment"));
        Browser teacher = login("teacher", "teacher");
        // Setup actions posted by a teacher lead to the login page, and the user is not deleted,
        // since the admin's delete just after still succeeds.
        assertTrue(teacher.post("/setup.do", "method", "Delete User", "username", "staff").contains("CASAA: Log in"));
        assertTrue(teacher.post("/setup.do", "method", "Index Standards").contains("CASAA: Log in"));
        assertTrue(admin.post("/setup.do", "method", "Delete User", "username", "staff")
                .contains("Removed user - staff"));
        // A second delete of the same user reports that it cannot be found.
        assertTrue(admin.post("/setup.do", "method", "Delete User", "username", "staff")
                .contains("Cannot find user with name - staff"));
        // Reload and Done both return to the search page.
        assertTrue(admin.post("/setup.do", "method", "Reload").contains("CASAA: Suggest standards"));
        assertTrue(admin.post("/setup.do", "method", "Done").contains("CASAA: Suggest standards"));
        assertTrue(login("teacher", "teacher").post("/setup.do", "method", "Add User", "username", "x",
                "password", "x").contains("CASAA: Log in"));
    }

    @Test
    public void guestSeesSuggestionsButNoAssignmentButtons() throws Exception {
        Browser b = new Browser();
        // As in login, fetching the login page first gives the Browser a session cookie before the
        // form post.
        b.get("/login.jsp");
        b.post("/register.do", "method", "register", "username", "visitor", "password", "pw");
        b = login("visitor", "pw");
        // A user registered through the form has no Edit My Assignment link, and below no add
        // button on the results, though suggestions still show.
        assertFalse(b.get("/getAssign.do").contains("Edit My Assignment"));
        String page = b.post("/assign.do", "method", "Suggest Standards", "queryType", "URL", "query", lessonURL);
        assertTrue(page.contains("Plants need sunlight, water and air to grow."));
        assertFalse(page.contains("Add Selected to My Assignment"));
    }

    private static String firstSuggestion(String page) {
        Matcher m = Pattern.compile("name=\"selectedRows\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** The node values of the tree's node links, in page order. */
    private static List<String> nodes(String page) {
        List<String> values = new ArrayList<String>();
        // Each tree node link calls showNode.do with the node value in single quotes; the values
        // are collected in page order.
        Matcher m = Pattern.compile("'showNode.do', '([^']+)'").matcher(page);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    private static Browser login(String username, String password) throws Exception {
        Browser b = new Browser();
        b.get("/login.jsp");
        String page = b.post("/getLogin.do", "method", "login", "username", username, "password", password);
        // The page text is the assertion message, so a failed login shows what the server
        // returned.
        assertTrue(page, page.contains("Logged in as " + username));
        return b;
    }

    /** Keeps one session cookie and follows redirects. */
    private static class Browser {
        /**
         * Holds only the name=value part of the last Set-Cookie header, sent on every later
         * request; null until the server sets one.
         */
        private String cookie;

        String get(String path) throws Exception {
            return send(open(path, "GET"));
        }

        String post(String path, String... nameValues) throws Exception {
            StringBuilder body = new StringBuilder();
            // nameValues alternates name and value; only values are URL-encoded, and an odd count
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i > 0 ? "&" : "").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = open(path, "POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            write(c, body.toString().getBytes("UTF-8"));
            return send(c);
        }

        String upload(String path, String fileName, String content, String... nameValues) throws Exception {
            String boundary = "----casaa";
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                // Each name and value pair becomes its own form-data part before the file part;
                // all parts share the fixed boundary, and the body ends with the boundary followed
                // by two dashes.
                body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(nameValues[i]).append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
            }
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"formFile\"; filename=\"")
                    .append(fileName).append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--")
                    .append(boundary).append("--\r\n");
            HttpURLConnection c = open(path, "POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            write(c, body.toString().getBytes("UTF-8"));
            return send(c);
        }

        private HttpURLConnection open(String path, String method) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path)
                    .openConnection();
            // Redirects are followed in send instead, so a Set-Cookie sent with the 302 itself is
            // kept and sent with the request to Location.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            return c;
        }

        private void write(HttpURLConnection c, byte[] body) throws Exception {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }

        private String send(HttpURLConnection c) throws Exception {
            int status = c.getResponseCode();
            String setCookie = c.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Attributes after the first semicolon, such as Path, are dropped, keeping only
                // name=value.
                cookie = setCookie.split(";")[0];
            }
            if (status == 302) {
                // An absolute Location is used as is, because open leaves paths starting with
                // "http" alone; a relative one gets base prepended.
                return get(c.getHeaderField("Location"));
            }
            // For error statuses the body comes from getErrorStream, which may be null; the loop
            // checks for that.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            // Any final status other than 200 fails with the URL and body in the message; a 302
            // never reaches this line.
            assertEquals("HTTP status of " + c.getURL() + ": " + bytes.toString("UTF-8"), 200, status);
            return bytes.toString("UTF-8");
        }
    }
}
