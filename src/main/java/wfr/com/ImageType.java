package wfr.com;

/**
 * Modo de exibição da imagem de fundo de um formulário (propriedade EXIBICAO_IMAGEM_FUNDO).
 * A chave CSS é a posição da imagem; STRETCH estica a imagem e não tem posição.
 */
public enum ImageType {
    STRETCH(""),
    CENTER("center"),
    TILE("left top");

    private final String cssKey;

    private ImageType(String cssKey) {
        this.cssKey = cssKey;
    }

    public String getCssKey() {
        return cssKey;
    }

    public static ImageType getByDescription(String description) {
        if (description != null) {
            for (ImageType type : values()) {
                if (type.name().equalsIgnoreCase(description.trim())) {
                    return type;
                }
            }
        }

        return null;
    }
}
