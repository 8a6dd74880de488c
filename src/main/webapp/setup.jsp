<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - Setup</title></head>
<body>
<h1>CASAA: Setup</h1>
<p>
    <html:link page="/getAssign.do">Search page</html:link> |
    <html:link page="/logout.do?method=logout">Log out</html:link>
</p>
<logic:notEmpty name="statusMessage" scope="request"><p class="status"><bean:write name="statusMessage" scope="request"/></p></logic:notEmpty>

<html:form action="/setup">
    <h2>Standards</h2>
    <p>Load the standards files of the configured source folders into the database, then index them.</p>
    <html:submit property="method"><bean:message key="button.loadStandards"/></html:submit>
    <html:submit property="method"><bean:message key="button.indexStandards"/></html:submit>
    <html:submit property="method"><bean:message key="button.reload"/></html:submit>
    <html:submit property="method"><bean:message key="button.done"/></html:submit>
</html:form>

<html:form action="/setup">
    <h2>Users</h2>
    <table>
        <tr><td>User name</td><td><html:text property="username"/></td></tr>
        <tr><td>Password</td><td><html:password property="password" redisplay="false"/></td></tr>
        <tr><td>First name</td><td><html:text property="firstname"/></td></tr>
        <tr><td>Last name</td><td><html:text property="lastname"/></td></tr>
        <tr><td>E-mail</td><td><html:text property="email"/></td></tr>
    </table>
    <html:submit property="method"><bean:message key="button.addUser"/></html:submit>
    <html:submit property="method"><bean:message key="button.deleteUser"/></html:submit>
    (Delete User needs only the user name; it also deletes the user's assignments.)
</html:form>
</body>
</html>
