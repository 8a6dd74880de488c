<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - Suggested standards</title></head>
<body>
<h1>CASAA: Suggested standards</h1>
<p>
    <html:link page="/getAssign.do">New search</html:link> |
    <html:link page="/initTree.do">Standards tree</html:link> |
    <html:link page="/logout.do?method=logout">Log out</html:link>
</p>

<logic:present name="resultSet" scope="session">
<p>Learning resource: <bean:write name="resultSet" property="queryText" scope="session" ignore="true"/></p>
<logic:notEmpty name="constraintsText" scope="session"><p>Filters: <bean:write name="constraintsText" scope="session"/></p></logic:notEmpty>

<%-- Suggestions: the checkboxes carry standard identifiers; the popup link carries the row index. --%>
<html:form action="/assign">
<table border="1" cellspacing="0" cellpadding="3">
    <tr><th></th><th>Rank</th><th>Standard</th><th>Source</th><th>Grades</th><th>Score</th><th>Assigned</th><th></th></tr>
    <logic:notEmpty name="resultSet" property="resultRows" scope="session">
    <logic:iterate id="row" name="resultSet" property="resultRows" scope="session" indexId="index">
    <tr>
        <td><input type="checkbox" name="selectedRows" value="<bean:write name="row" property="standardIdentifier"/>"/></td>
        <td><bean:write name="row" property="rank"/></td>
        <td><bean:write name="row" property="displayText" ignore="true"/></td>
        <td><bean:write name="row" property="author" ignore="true"/></td>
        <td><bean:write name="row" property="gradeLevels" ignore="true"/></td>
        <td><bean:write name="row" property="score" format="0.0000"/></td>
        <td><logic:equal name="row" property="inSelection" value="true">yes</logic:equal></td>
        <td><a href="relevancePopup.do?selectedRows=<bean:write name="index"/>" target="relevancePopup">relevance</a></td>
    </tr>
    </logic:iterate>
    </logic:notEmpty>
</table>
<logic:equal name="isGuestUser" value="false" scope="session">
    <logic:present name="resultSet" property="lessonPlan" scope="session">
        <html:submit property="method"><bean:message key="button.moreLikeThese"/></html:submit>
        <html:submit property="method"><bean:message key="button.addToAssignment"/></html:submit>
    </logic:present>
    <html:submit property="method"><bean:message key="button.learn"/></html:submit>
</logic:equal>
</html:form>
</logic:present>

<h2>My assignment for this resource (<bean:write name="relStandardsSize" scope="session" ignore="true"/>)</h2>
<%-- A separate form: these checkboxes carry the identifiers of assigned standards. --%>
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
<logic:equal name="isGuestUser" value="false" scope="session">
    <html:submit property="method"><bean:message key="button.removeSelected"/></html:submit>
    <html:submit property="method"><bean:message key="button.deleteAssignment"/></html:submit>
</logic:equal>
</logic:notEmpty>
</html:form>
</body>
</html>
