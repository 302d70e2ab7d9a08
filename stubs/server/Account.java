/* Part of the backend stand-in: logging in and the member's account. */
package server;

import java.util.Map;

class Account {

    Account(final StandInServer server) {
        server.routes.put("/app/login.json", request -> {
            Map<String, Object> member = server.memberByPhone(request.param("username"));
            if (member == null || !member.get("password").equals(request.param("password"))) {
                throw new StandInServer.Failure("手机号或密码不正确");
            }
            request.session.put("memberId", member.get("id"));
            return StandInServer.map("member", member, "regionName", member.get("regionName"));
        });
    }
}
