<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - Log in</title></head>
<body>
<h1>CASAA: Log in</h1>

<html:messages id="msg"><p class="error"><bean:write name="msg"/></p></html:messages>
<logic:notEmpty name="statusMessage" scope="request"><p class="status"><bean:write name="statusMessage" scope="request"/></p></logic:notEmpty>
<logic:notEmpty name="helpMessage" scope="request"><p class="help"><bean:write name="helpMessage" scope="request"/></p></logic:notEmpty>

<html:form action="/getLogin" focus="username">
    <input type="hidden" name="method" value="login"/>
    <table>
        <tr><td>User name</td><td><html:text property="username"/></td></tr>
        <tr><td>Password</td><td><html:password property="password" redisplay="false"/></td></tr>
    </table>
    <html:submit value="Log in"/>
</html:form>

<p>New here? <html:link page="/register.jsp">Register</html:link></p>
</body>
</html>
