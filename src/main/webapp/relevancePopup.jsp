<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- The rows of the session resultSet at the row indexes given by the request parameter selectedRows. --%>
<html>
<head><title>CASAA - Relevance</title></head>
<body>
<h1>Relevance of the selected suggestions</h1>
<table border="1" cellspacing="0" cellpadding="3">
    <tr><th>Rank</th><th>Identifier</th><th>Score</th><th>Standard</th><th>Source</th><th>Topic</th><th>Grades</th></tr>
<%
    List rows = ((org.ixtetec.casaa.search.results.ResultSet) session.getAttribute("resultSet")).getResultRows();
    String[] indexes = request.getParameterValues("selectedRows");
    for (int i = 0; i < indexes.length; i++) {
        int index = -1;
        try {
            index = Integer.parseInt(indexes[i].trim());
        } catch (NumberFormatException e) {
        }
        if (index < 0 || index >= rows.size()) {
            continue;
        }
        pageContext.setAttribute("row", rows.get(index));
%>
    <tr>
        <td><bean:write name="row" property="rank"/></td>
        <td><bean:write name="row" property="standardIdentifier"/></td>
        <td><bean:write name="row" property="score" format="0.0000"/></td>
        <td><bean:write name="row" property="displayText" ignore="true"/></td>
        <td><bean:write name="row" property="author" ignore="true"/></td>
        <td><bean:write name="row" property="topic" ignore="true"/></td>
        <td><bean:write name="row" property="gradeLevels" ignore="true"/></td>
    </tr>
<%  } %>
</table>
<p><a href="javascript:window.close()">Close</a></p>
</body>
</html>
