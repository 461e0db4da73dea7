package app.model;

import com.brirodor.base.utils.StringUtils;

/**
 * 回复账号数据类
 * 继承BaseStatus，继承公共字段，新增回复账号业务字段
 */
public class ReplyAccount extends BaseStatus {
    public String appKey;       // 回复账号AppKey
    public String secret;
    public String enabledFlag;  // 回复启用标识（"1"为启用）
    public String count;        // 回复总次数
    public String token;
    public String mobile;
    public String nickname;
    public String remark;

    public String extraInfo = "";

    /**
     * Never returns null: a missing count reads as "0", so callers can parse the result without
     * their own null check.
     */
    public String getCount() {
        //空值处理
        if (count == null) {
            return "0";
        }
        return count;
    }

    // 快捷操作：是否启用（enabledFlag=1）
    public boolean isEnabled() {
        return "1".equals(enabledFlag);
    }

    /**
     * 根据verified、appKey和errorCode判断账号状态
     * status:
     * 1 校验通过且appKey非空
     * 2 校验通过但appKey为空，或校验未通过且错误代码不是APPKEY_ERROR
     * 3 校验未通过且错误代码为APPKEY_ERROR
     */
    public int resolveStatus() {
        // A verified account is always status 1 or 2, whatever errorCode holds. errorCode is only
        // consulted when verification failed.
        if (verified) {
            if (StringUtils.isEmpty(appKey)) {
                return 2;
            }
            return 1;
        }

        if ("APPKEY_ERROR".equals(errorCode)) {
            return 3;
        }

        return 2;
    }

}
