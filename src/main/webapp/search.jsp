<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - Search</title></head>
<body>
<h1>CASAA: Suggest standards</h1>
<p>
    Logged in as <bean:write name="user" property="username" scope="session"/> |
    <html:link page="/initTree.do">Standards tree</html:link> |
    <logic:equal name="isAdminUser" value="true" scope="session"><html:link page="/getSetup.do">Setup</html:link> |</logic:equal>
    <html:link page="/logout.do?method=logout">Log out</html:link>
</p>

<html:form action="/assign" enctype="multipart/form-data">
    <h2>Learning resource</h2>
    <p><html:radio property="queryType" value="URL"/> URL(s), separated by ";":
       <html:text property="query" size="80"/></p>
    <p><html:radio property="queryType" value="file"/> Text file: <html:file property="formFile"/></p>
    <p>Keywords: <html:text property="keywords" size="60"/>
       (with an empty URL and no file, the keywords alone are searched)</p>

    <h2>Filters</h2>
    <p>Source: <html:select property="selectedAuthor"><html:options name="authors"/></html:select></p>
    <p>Topic: <html:select property="selectedTopic"><html:options name="topics"/></html:select></p>
    <p>Grades from <html:select property="selectedStartGrade"><html:options name="startGrades"/></html:select>
       to <html:select property="selectedEndGrade"><html:options name="endGrades"/></html:select></p>
    <p><html:checkbox property="useMyAssignments" value="useMyAssignments"/> Use my assignments</p>

    <html:submit property="method"><bean:message key="button.suggest"/></html:submit>
    <logic:equal name="isGuestUser" value="false" scope="session">
        <html:submit property="method"><bean:message key="button.edit"/></html:submit>
        <html:submit property="method"><bean:message key="button.learn"/></html:submit>
    </logic:equal>
</html:form>
</body>
</html>
