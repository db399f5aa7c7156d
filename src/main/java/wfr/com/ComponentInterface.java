package wfr.com;

import java.util.List;
import java.util.Map;

import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * O que sistemas, formulários e componentes têm em comum: propriedades e ações por evento.
 */
public interface ComponentInterface {

    /** Ações do evento informado, ou null se não houver. */
    List<WFRAction> getActions(String event);

    /** Todas as ações, por evento. */
    Map<String, List<WFRAction>> getAllActions();

    /** Formulário a que pertence. */
    WFRForm getForm();

    String getProperty(ComponentProperty property);
}
