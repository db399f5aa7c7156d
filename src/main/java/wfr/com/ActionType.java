package wfr.com;

/**
 * Tipo de uma ação ligada a um evento. O código é o gravado com a ação; a descrição é o
 * atributo TYPE do arquivo .actions.xml.
 */
public enum ActionType {
    UNKNOW(0),
    CHANGE_VALUE(1),
    EXECUTE_RULE(12);

    private final int code;

    private ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ActionType getByCode(int code) {
        for (ActionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }

        return UNKNOW;
    }

    public static ActionType getByDescription(String description) {
        if (description != null) {
            for (ActionType type : values()) {
                if (type.name().equalsIgnoreCase(description.trim())) {
                    return type;
                }
            }
        }

        return UNKNOW;
    }
}
