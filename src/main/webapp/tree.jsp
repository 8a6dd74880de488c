<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ taglib uri="/tags/tree" prefix="tree" %>
<html>
<head><title>CASAA - Standards tree</title>
<style>a img { background: #ddd; }</style></head>
<body>
<h1>CASAA: Standards tree</h1>
<p>
    <html:link page="/getAssign.do">New search</html:link> |
    <logic:present name="resultSet" scope="session"><html:link page="/results.jsp">Back to the results</html:link> |</logic:present>
    <html:link page="/logout.do?method=logout">Log out</html:link>
</p>
<table width="100%"><tr>
<td valign="top" width="50%">
    <%-- The tag writes its own form (it must not sit inside another form). --%>
    <tree:tree id="standardsTree" name="Standards" expandAction="expandTree.do" nodeClickAction="showNode.do"/>
</td>
<td valign="top">
<logic:present name="NodeObject" scope="session">
    <h2>Selected standard</h2>
    <p>Identifier: <bean:write name="NodeObject" property="id" scope="session"/></p>
    <p>Source: <bean:write name="NodeObject" property="standard.author" scope="session" ignore="true"/></p>
    <p>Topic: <bean:write name="NodeObject" property="standard.topic" scope="session" ignore="true"/></p>
    <p>Grades: <bean:write name="NodeObject" property="standard.startGradeLevel" scope="session"/>-<bean:write name="NodeObject" property="standard.endGradeLevel" scope="session"/></p>
    <p><bean:write name="NodeObject" property="DLESEText" scope="session" ignore="true"/></p>
    <%-- Adding needs a search's lesson plan to assign to; guests do not assign. --%>
    <logic:equal name="isGuestUser" value="false" scope="session">
    <logic:present name="resultSet" property="lessonPlan" scope="session">
    <html:form action="/assign">
        <input type="hidden" name="selectedTreeStandard" value="<bean:write name="NodeObject" property="id" scope="session"/>"/>
        <html:submit property="method"><bean:message key="button.addFromTree"/></html:submit>
    </html:form>
    </logic:present>
    </logic:equal>
</logic:present>
<logic:notEmpty name="relStandards" scope="session">
    <h2>My assignment for this resource (<bean:write name="relStandardsSize" scope="session"/>)</h2>
    <ul>
    <logic:iterate id="std" name="relStandards" scope="session">
        <li><bean:write name="std" property="displayText" ignore="true"/></li>
    </logic:iterate>
    </ul>
</logic:notEmpty>
</td>
</tr></table>
</body>
</html>
