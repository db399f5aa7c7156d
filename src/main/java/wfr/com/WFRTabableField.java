package wfr.com;

import java.io.Serializable;

/**
 * Componente de um formulário que a navegação via tab não alcança.
 * Dois itens são iguais quando têm o mesmo código de componente.
 */
public class WFRTabableField implements Serializable {
    private static final long serialVersionUID = 1L;

    private String codigo;

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WFRTabableField)) {
            return false;
        }

        String outro = ((WFRTabableField) obj).codigo;

        return (codigo == null) ? (outro == null) : codigo.equals(outro);
    }

    @Override
    public int hashCode() {
        return (codigo == null) ? 0 : codigo.hashCode();
    }
}
