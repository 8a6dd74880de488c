<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - My assignment</title></head>
<body>
<h1>CASAA: My assignment</h1>
<p>
    <html:link page="/getAssign.do">New search</html:link> |
    <html:link page="/initTree.do">Standards tree</html:link> |
    <html:link page="/logout.do?method=logout">Log out</html:link>
</p>
<p>Learning resource: <bean:write name="resultSet" property="queryText" scope="session" ignore="true"/>
<logic:present name="resultSet" property="lessonPlan" scope="session"><bean:write name="resultSet" property="lessonPlan.urls" scope="session"/></logic:present></p>
<h2>Assigned standards (<bean:write name="relStandardsSize" scope="session" ignore="true"/>)</h2>

<html:form action="/assign">
<logic:notEmpty name="relStandards" scope="session">
<table border="1" cellspacing="0" cellpadding="3">
    <tr><th></th><th>Standard</th><th>Source</th><th>Grades</th></tr>
    <logic:iterate id="std" name="relStandards" scope="session">
    <tr>
        <td><input type="checkbox" name="selectedRows" value="<bean:write name="std" property="identifier"/>"/></td>
        <td><bean:write name="std" property="displayText" ignore="true"/></td>
        <td><bean:write name="std" property="author" ignore="true"/></td>
        <td><bean:write name="std" property="startGradeLevel"/>-<bean:write name="std" property="endGradeLevel"/></td>
    </tr>
    </logic:iterate>
</table>
<html:submit property="method"><bean:message key="button.removeSelected"/></html:submit>
<html:submit property="method"><bean:message key="button.deleteAssignment"/></html:submit>
</logic:notEmpty>
<logic:empty name="relStandards" scope="session"><p>No standards are assigned to this resource.</p></logic:empty>
<html:submit property="method"><bean:message key="button.done"/></html:submit>
</html:form>
</body>
</html>
