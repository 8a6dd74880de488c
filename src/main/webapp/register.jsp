<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - Register</title></head>
<body>
<h1>CASAA: Register</h1>

<logic:notEmpty name="statusMessage" scope="request"><p class="status"><bean:write name="statusMessage" scope="request"/></p></logic:notEmpty>
<logic:notEmpty name="helpMessage" scope="request"><p class="help"><bean:write name="helpMessage" scope="request"/></p></logic:notEmpty>

<html:form action="/register" focus="username">
    <input type="hidden" name="method" value="register"/>
    <table>
        <tr><td>User name</td><td><html:text property="username"/></td></tr>
        <tr><td>Password</td><td><html:password property="password" redisplay="false"/></td></tr>
        <tr><td>First name</td><td><html:text property="firstname"/></td></tr>
        <tr><td>Last name</td><td><html:text property="lastname"/></td></tr>
        <tr><td>E-mail</td><td><html:text property="email"/></td></tr>
    </table>
    <html:submit value="Register"/>
</html:form>

<p><html:link page="/login.jsp">Back to log in</html:link></p>
</body>
</html>
