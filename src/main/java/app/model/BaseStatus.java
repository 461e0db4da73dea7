package app.model;

/**
 * 后端通用响应状态包装类
 */
public class BaseStatus {
    // 校验是否通过（通用）
    public boolean verified = false;
    // 错误代码
    public String errorCode = "";
}
