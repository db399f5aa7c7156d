package wfr.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;

/**
 * Lê os componentes que a navegação via tab deve pular. O arquivo tabable.properties fica na
 * pasta da classe do sistema, junto dos demais arquivos dele; cada linha é
 * código do formulário = códigos dos componentes, separados por vírgula.
 * Sem o arquivo, todos os componentes são alcançados via tab.
 */
public class WFRTabable {
    public static final String FILE_NAME = "tabable.properties";

    private HTMLInterface htmlInterface;

    public WFRTabable(HTMLInterface htmlInterface) {
        this.htmlInterface = htmlInterface;
    }

    /**
     * Acrescenta à lista os componentes do formulário que não são alcançados via tab.
     *
     * @param fieldList lista a preencher com WFRTabableField
     * @param formCode código do formulário
     * @param systemCode código do sistema
     * @throws IOException se o arquivo existir e não puder ser lido
     */
    public void loadTabableFieldMap(List fieldList, String formCode, String systemCode) throws IOException {
        WFRSystem sys = htmlInterface.getSystem();
        String folder = Functions.classFolder(sys.getClass());

        if (folder == null) {
            return;
        }

        File file = new File(folder, FILE_NAME);

        if (!file.exists()) {
            return;
        }

        Properties props = new Properties();
        InputStream in = new FileInputStream(file);

        try {
            props.load(in);
        } finally {
            in.close();
        }

        String codes = props.getProperty(formCode);

        if (codes == null) {
            return;
        }

        for (String code : codes.split(",")) {
            if (code.trim().length() > 0) {
                WFRTabableField field = new WFRTabableField();
                field.setCodigo(code.trim());
                fieldList.add(field);
            }
        }
    }
}
