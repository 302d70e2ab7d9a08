/* Part of the backend stand-in: members, logging in, registering, passwords, phone, profile and messages. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Account {

    private static final List<Map<String, Object>> GENDERS = new ArrayList<Map<String, Object>>();

    static {
        GENDERS.add(StandInServer.map("dictCode", "1", "dictValue", "男"));
        GENDERS.add(StandInServer.map("dictCode", "2", "dictValue", "女"));
    }

    /** The member as the app reads it: its fields with the gender's label. */
    static Map<String, Object> view(Map<String, Object> member) {
        Map<String, Object> view = new HashMap<String, Object>();
        for (String key : new String[]{"id", "username", "password", "phone", "nickname", "avatar", "gender", "usuallyAddress", "regionName"}) {
            view.put(key, member.get(key));
        }
        view.put("genderShow", "");
        for (Map<String, Object> gender : GENDERS) {
            if (gender.get("dictCode").equals(member.get("gender"))) {
                view.put("genderShow", gender.get("dictValue"));
            }
        }
        return view;
    }

    Account(final StandInServer server) {
        server.routes.put("/app/login.json", request -> {
            Map<String, Object> member = server.memberByPhone(request.param("username"));
            if (member == null || !member.get("password").equals(request.param("password"))) {
                throw new StandInServer.Failure("手机号或密码不正确");
            }
            request.session.put("memberId", member.get("id"));
            return StandInServer.map("member", view(member), "regionName", member.get("regionName"));
        });
        server.routes.put("/app/userRegistered/sendShortMessage.json", request ->
                StandInServer.map("verificationCode", server.sendCode(request.param("mobile").trim())));
        server.routes.put("/app/userRegistered.json", request -> {
            String phone = request.param("phone");
            if (server.memberByPhone(phone) != null) {
                throw new StandInServer.Failure("该手机号已注册");
            }
            server.members.add(StandInServer.map("id", server.newId(), "username", phone, "phone", phone,
                    "password", request.param("password"), "nickname", "", "avatar", "", "gender", "",
                    "usuallyAddress", "", "regionName", "", "balance", "0.00", "points", "0"));
            return "注册成功";
        });
        server.routes.put("/app/forgetPwd/sendShortMessage", request -> {
            String phone = request.param("telephone");
            if (server.memberByPhone(phone) == null) {
                throw new StandInServer.Failure("该手机号未注册");
            }
            request.session.put("resetPhone", phone);
            request.session.put("resetCode", server.sendCode(phone));
            request.session.remove("resetVerified");
            return "验证码已发送";
        });
        server.routes.put("/app/forgetPwd/confirmVerifyCodeApp", request -> {
            if (!request.param("confirmVerifyCodeApp").equals(request.session.get("resetCode"))) {
                throw new StandInServer.Failure("验证码错误");
            }
            request.session.put("resetVerified", Boolean.TRUE);
            return "";
        });
        server.routes.put("/app/forgetPwd/getNewPassword", request -> {
            String phone = request.param("phone");
            if (!Boolean.TRUE.equals(request.session.get("resetVerified")) || !phone.equals(request.session.get("resetPhone"))) {
                throw new StandInServer.Failure("请先验证手机号");
            }
            server.memberByPhone(phone).put("password", request.param("password"));
            request.session.remove("resetVerified");
            return "密码修改成功，请重新登录";
        });
        server.routes.put("/app/systemMessageTime.json", request -> {
            List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>(server.list("systemMessages"));
            Collections.sort(messages, Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("createTime"))).reversed());
            return StandInServer.map("systemMessageTimeList", messages);
        });
        server.routes.put("/app/member/*", request -> {
            Map<String, Object> member = server.sessionMember(request);
            return StandInServer.map("memberApp", view(member), "genderList", GENDERS);
        });
        server.routes.put("/app/member/uploadImages/*", request -> {
            Map<String, Object> member = server.sessionMember(request);
            byte[] image = request.files.get("upload");
            if (image == null) {
                throw new StandInServer.Failure("请选择图片");
            }
            member.put("avatar", server.storeUpload(image));
            return StandInServer.map("fileUrl", member.get("avatar"));
        });
        server.routes.put("/app/member/updateMemberBaseInfo", request -> {
            Map<String, Object> member = server.sessionMember(request);
            member.put("nickname", request.param("nickname"));
            member.put("gender", request.param("gender"));
            member.put("usuallyAddress", request.param("usuallyAddress"));
            return "修改成功";
        });
        server.routes.put("/app/member/updateMemberPassword", request -> {
            server.sessionMember(request).put("password", request.param("password"));
            return "修改成功";
        });
        server.routes.put("/p/updatePhone/sendShortMessage/*", request -> {
            server.sessionMember(request);
            String phone = request.param("mobile");
            if (server.memberByPhone(phone) != null) {
                throw new StandInServer.Failure("手机号已经被注册");
            }
            request.session.put("newPhone", phone);
            request.session.put("newPhoneCode", server.sendCode(phone));
            return StandInServer.map("verificationCode", request.session.get("newPhoneCode"));
        });
        server.routes.put("/p/updatePhone/updateMemberPhoneForApp.json", request -> {
            Map<String, Object> member = server.sessionMember(request);
            String phone = request.param("phone");
            if (!member.get("password").equals(request.param("password"))) {
                throw new StandInServer.Failure("密码输入不正确");
            }
            if (!phone.equals(request.session.get("newPhone")) || !request.param("verifyCode").equals(request.session.get("newPhoneCode"))) {
                throw new StandInServer.Failure("验证码错误");
            }
            member.put("phone", phone);
            member.put("username", phone);
            return "修改成功";
        });
    }
}
