<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>CASAA - Error</title></head>
<body>
<h1>CASAA: the request could not be completed</h1>
<logic:notEmpty name="statusMessage" scope="request"><p class="status"><bean:write name="statusMessage" scope="request"/></p></logic:notEmpty>
<p>The operation failed or is not available for this page (for example no standards were selected,
or there is no search to work on). The server log tells more.</p>
<p><html:link page="/getAssign.do">Back to the search page</html:link></p>
</body>
</html>
