<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>CASAA - Error</title></head>
<body>
<h1>CASAA: the request could not be completed</h1>
<p>The operation failed or is not available for this page (for example no standards were selected,
or there is no search to work on). The server log tells more.</p>
<p><html:link page="/getAssign.do">Back to the search page</html:link></p>
</body>
</html>
