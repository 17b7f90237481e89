/*
 Replacement server, directory family (stand-in): GET /v2/sites/getendpoints/{siteKey} gives the
 endpoints of a site. A cloud site gets ECAPIEndpoint == SLSyncAPIEndpoint (this server's base URL);
 any other key, "" included, gets the legacy (on-premise) system: ECAPIEndpoint only, a bare
 host:port as the app expects of on-premise systems (it adds https:// itself); its site_key.php and
 sitekey_invitation.php then accept or refuse the key.
*/
package stubserver;

import org.json.JSONObject;

class DirectoryRoutes implements StubServer.Family {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/v2/sites/getendpoints/", call -> {
            String auth = call.header("Authorization");
            if (auth == null || !auth.startsWith("Basic ") || auth.length() <= 6) {
                return StubServer.Reply.json(400, new JSONObject().put("Message", "Authorization has been denied for this request."));
            }
            State.Site site = server.state().site(call.restPart(0));
            boolean cloud = site != null && site.cloud;
            JSONObject reply = new JSONObject()
                    .put("ECAPIEndpoint", cloud ? server.baseUrl() : server.host())
                    .put("SLCSystemID", site == null ? "legacy" : site.siteCode);
            if (cloud) {
                reply.put("SLSyncAPIEndpoint", server.baseUrl()).put("SLMAPIEndpoint", server.baseUrl());
            }
            return StubServer.Reply.json(reply);
        });
    }
}
