<%-- Start page: the search page (the filter sends visitors without a login to the login page). --%>
<% response.sendRedirect(request.getContextPath() + "/getAssign.do"); %>
