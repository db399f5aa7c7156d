/*
 * A browser applet that lets page script drive a Bematech fiscal printer through two native
 * routes: a COM component called by method name through JACOB's Dispatch, and the bemajava
 * Bematech static functions, which return values through BemaString and BemaInteger holders. init
 * builds the Windows directory paths and installs the native libraries when a file under driverDir
 * is missing, downloading an archive from the applet's code base and registering what it extracts.
 * It then initializes a COM single-threaded apartment and creates one of three component variants
 * chosen by applet parameters. Query methods run their native call inside
 * AccessController.doPrivileged, and results with several values are joined into one escaped
 * string by listToJs and stringToJs. The generic executeCommand overloads pack their arguments
 * into an array and pass values to the privileged action through the static cmd and params fields.
 */
package wfr.sys.HTMLInterface;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import unnamed.a;

/**
 * One instance holds one COM component in ocxBematech. Most int-returning methods call that
 * component directly and return its converted Variant result as a status code. String and most
 * other int results come from privileged native Bematech calls instead. The Dispatch-based methods
 * depend on init having assigned ocxBematech first.
 */
@SuppressWarnings({"boxing", "unchecked", "rawtypes"})
public class HTMLBematechPrinterApplet extends Applet {
	
	// Component name init uses when its first boolean applet parameter is true; this variant takes
	// precedence over the other two.
	private static final String COMPONENT_NAME_NO_FI = "";
	// Component name init uses when the first parameter is false and the second is true.
	private static final String COMPONENT_NAME_FI    = ""; 
	// Component name init falls back to when neither parameter is true, which includes pages that
	// omit both, because Boolean.parseBoolean yields false for null.
	private static final String COMPONENT_NAME_CHEQUE = ""; 

    private static final long serialVersionUID = 1L;

    // The COM component that every Dispatch-based method addresses. It stays null until init
    // assigns it, so init must finish before any of those methods is called.
    protected ActiveXComponent ocxBematech = null;

    // variaveis necessarias para poder usar com doPrivilege
    private static String cmd; 
    // Both cmd and params are static, so one pair of values is shared by every instance.
    // executeCommand, executeCommand2 and the one-argument query methods write them just before
    // doPrivileged, and the action reads them back inside run.
    private static Object[] params; 
    	
    // Directory inside systemDir whose contents installLib checks and which receives one extracted
    // entry; init derives it from systemDir, so it is valid only after winSystemDir has run.
    protected String driverDir = "";
    // Destination of most extracted entries and part of every command regsvr runs; set in init
    // from winSystemDir.
    protected String systemDir = "";

    // Intentionally empty: all setup is in init, which the applet container calls after
    // construction.
    public HTMLBematechPrinterApplet() {
        
    }

    public int imprimeDepartamentos() {
        // Calls a method with no arguments on the component, by name, and converts the returned
        // Variant with toInt. Exceptions from Dispatch.call are not caught, so a COM failure
        // reaches the caller as an exception rather than as a code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("") ).toInt();
        return iRetorno;
    }

    public String inscricaoEstadualMFD() {
        // The native call runs inside doPrivileged, so the permission check stops at this class's
        // code. This lets page script that calls in without native rights still reach the library.
        // The action returns the buffer the native function filled.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.InscricaoEstadualMFD(iRetorno);
                return iRetorno.getBuffer();
            }
        });
    }

    public String numeroSerieDescriptografado(Object param) {
        // The argument travels through the static params array rather than being captured by the
        // inner class. run casts params[0] to String, so passing a non-String value makes the cast
        // throw out of doPrivileged.
        params = new Object[1]; 
        params[0] = param;
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                String cgo = (String) params[0];
                BemaString iRetorno = new BemaString();
                Bematech.NumeroSerieDescriptografado(cgo, iRetorno);
                return iRetorno.getBuffer();
            }
        });
    }

    public int efetuaFormaPagamentoIndice(String indiceTotalizadorParcial, String valorFormaPagamento) {
        // Both values are sent as string Variants in this order, index first and then amount,
        // matching the COM method's parameter order.
        int iRetorno = Dispatch.call(this.ocxBematech,
                        a.a(""), new Variant(indiceTotalizadorParcial), new Variant(valorFormaPagamento)).toInt();
        return iRetorno;
    }

    public int flagsFiscais() {
        // run returns the filled BemaInteger as an Integer. doPrivileged hands it back, and the
        // int return type unboxes it.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.FlagsFiscais(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    public String contadorCupomFiscalMFD() {
        // Returns the text the native function wrote into the BemaString, without conversion.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadorCupomFiscalMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int efetuaFormaPagamento(String descricaoFormaPagto, String valorFormaPagto) {
        // Same shape as efetuaFormaPagamentoIndice, but the first argument is a payment
        // description instead of an index.
        int iRetorno = Dispatch.call(this.ocxBematech,
                        a.a(""), new Variant(descricaoFormaPagto), new Variant(valorFormaPagto)).toInt();
        return iRetorno;
    }

    public String numeroSerie() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroReducoes(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String numeroCuponsCancelados() {
        // Privileged native query. The counter comes back as text, exactly as the library wrote
        // it.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroCuponsCancelados(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String numeroSubstituicoesProprietario() {
        // Privileged native query returning the library's text buffer as is.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroSubstituicoesProprietario(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String diagnose() {
        String req = "";
        return req;
    }

    // Set once installLib gets through without an exception, so later non-forced calls skip the
    // file check. It stays false when extraction throws, so the next call tries again.
    private boolean extracted = false;

    // Installs when forced, or when this instance has not installed yet and the file under
    // driverDir is missing. Extraction must come before registration because regsvr works on files
    // that extractLib puts in systemDir. Any exception is printed and swallowed, so init still
    // goes on to create the component, and a failed install shows up there as a construction
    // failure.
    private void installLib(boolean force) {
        try {
            // Example: force false, extracted false and the file present skips both steps, yet the
            // next line still marks the instance as installed.
            if (force || (!extracted && !exists(this.driverDir + a.a("")))) {
                extractLib();
                regsvr();
            }
            extracted = true;
        } catch (Exception e) {
            System.out.println(a.a("") + e.getMessage());
        }
    }

    public String verificaCancelamentoCupom2HorasMFD() {
        // Privileged native query; the result string is returned unparsed.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaCancelamentoCupom2HorasMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String verificaFormasPagamentoMFD() {
        // Privileged native query; the library's list of payment forms is passed through as one
        // string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaFormasPagamentoMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String versaoFirmwareMFD() {
        // Privileged native query returning the firmware text from the buffer.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VersaoFirmwareMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // Sends three fixed commands through the executeCommand overloads and prints each result code.
    // It returns true whatever those codes are, so callers cannot read success from the return
    // value.
    public boolean autoTestVenda() {
        // A name plus one value selects the single-value overload, which forwards a one-element
        // array to executeCommand2.
        System.out.println(executeCommand(a.a(""), a.a("")));

        // A name plus nine values selects the nine-value overload.
        System.out.println(executeCommand(a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("") , a.a(""), a.a("")));

        // A name plus six values selects the six-value overload.
        System.out.println(executeCommand(a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("")));

        return true;
    }

    // Copies one jar entry to the path where/entry. Every exception is printed and swallowed,
    // including a missing entry (getEntry returns null and getInputStream then throws), so
    // extractLib carries on with its next entry.
    private void extract(File jarFile, String entry, String where) throws Exception {
        try {
            // The entry name is resolved under where. Parent directories named inside it are not
            // created here, so opening the output fails if they do not exist.
            File f = new File(where, entry);
            System.out.print(f.getAbsolutePath());
            System.out.println(a.a("") + jarFile.exists());
            // If the file exists, we don't overwrite by default !
            if (f.exists()) {
                // Because an existing file is kept, even a forced reinstall only restores missing
                // files and never replaces present ones.
                return;
            }
            JarFile jf = new JarFile(jarFile);
            ZipEntry fileEntry = jf.getEntry(entry);
            InputStream is = new BufferedInputStream(jf.getInputStream(fileEntry));
            OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
            // Copies in 2048-byte blocks. read returns -1 at end of stream, which also ends the >
            // 0 test.
            int buf = 2048, read;
            byte[] buffer = new byte[buf];
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            // Flushing before close pushes the buffered tail into the file; the output is closed
            // before the input.
            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int executeCommand(String cmd, Object param) {
        // Wraps one value in a one-element array. This overload and every other fixed-arity one
        // hands the array to executeCommand2, not to the switch-based executeCommand.
        Object[] params = new Object[1];

        params[0] = param;

        return executeCommand2(cmd, params);
    }

    public int executeCommand(String cmd, Object p1, Object p2) {
        // Two values in order go into a two-element array for executeCommand2.
        Object[] params = new Object[2];
        params[0] = p1;
        params[1] = p2;
        return executeCommand2(cmd,params);
    }

    public String acrescimos() {
        // Privileged native query returning the surcharge total as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {

                BemaString iRetorno = new BemaString();
                Bematech.Acrescimos(iRetorno);

                return (iRetorno.getBuffer());
            }

        });

    }

    public int ImprimeCodigoBarrasCODABAR(String cb) {
        // Sends the barcode text as a single string Variant. The content is not checked here, so
        // symbology rules are left to the component.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(cb)).toInt();

        return iRetorno;
    }

    public int abreComprovanteNaoFiscalVinculado(String formaPagamento, String valor, String numeroCupom) {
        // Payment form, amount and receipt number are sent as three string Variants in that order.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(formaPagamento), new Variant(valor), new Variant(numeroCupom)).toInt();

        return iRetorno;
    }

    public int programaMoedaSingula(String nomeMoedaSingular) {
        // One string Variant carrying the currency name.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(nomeMoedaSingular)).toInt();

        return iRetorno;
    }

    public int mapaResumo() {
        // Method with no arguments; the int result is the component's status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String verificaModoOperacao() {
        // Privileged native query returning the operating-mode text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {

                BemaString iRetorno = new BemaString();
                Bematech.VerificaModoOperacao(iRetorno);

                return (iRetorno.getBuffer());
            }

        });

    }

    public int leituraMemoriaFiscalReducao(String reducaoInicial, String reducaoFinal) {
        // The range bounds are sent as strings, start first; the component interprets them.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(reducaoInicial), new Variant(reducaoFinal)).toInt();

        return iRetorno;
    }

    public int iniciaFechamentoCupom(String AcrescimoDesconto,
            String TipoAcrescimoDesconto, String ValorAcrescimoDesconto) {
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(AcrescimoDesconto), new Variant(TipoAcrescimoDesconto), new Variant(ValorAcrescimoDesconto)).toInt();

        return iRetorno;
    }

    public String numeroCaixa() {
        // Privileged native query returning the till number as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroCaixa(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int sangria(String valorSangria) {
        // The amount is passed as text; no numeric formatting happens in Java.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(valorSangria)).toInt();

        return iRetorno;
    }

    public int fechaConferenciaMesa(String TipoAcrescimoDesconto,
            String AcrescimoDesconto,
            String ValorAcrescimoDesconto) {
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(TipoAcrescimoDesconto), new Variant(AcrescimoDesconto), new Variant(ValorAcrescimoDesconto)).toInt();

        return iRetorno;
    }

    public String dataMovimento() {
        // Privileged native query returning the movement date as the library formats it.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.DataMovimento(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int cancelaItemGenerico(String NumeroItem) {
        // The item number is sent as a string, not an int Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(NumeroItem)).toInt();

        return iRetorno;
    }

    public int resetaImpressora() {
        // Method with no arguments on the component; returns its status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String numeroSerieMemoriaMFD() {
        // Privileged native query; the serial text is returned from the buffer.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroSerieMemoriaMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int fechaCupomResumidoRestaurante(String valorDinheiro,
            String valorCheque) {
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(valorDinheiro), new Variant(valorCheque)).toInt();

        return iRetorno;
    }

    public String minutosEmitindoDocumentosFiscaisMFD() {
        // Privileged native query; the minutes come back as text, not a number.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.MinutosEmitindoDocumentosFiscaisMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int vendeItemDepartamento(String Codigo,
                                     String Descricao,
                                     String Aliquota,
                                     String TipoQuantidade,
                                     String Quantidade,
                                     String casasDecimais, String ValorUnitario,
                                     String TipoAcrescimoDesconto,
                                     String ValorAcrescimoDesconto) {
        // Nine arguments are packed into a Variant array for callN, the same route executeCommand
        // takes above eight values. casasDecimais goes as a string Variant here, unlike vendeItem,
        // which sends it as an int.
        int iRetorno = Dispatch.callN(this.ocxBematech,
                a.a(""),
                new Object[] { new Variant(Codigo), new Variant(Descricao), new Variant(Aliquota), new Variant(TipoQuantidade), new Variant(Quantidade), new Variant(casasDecimais), new Variant(ValorUnitario), new Variant(TipoAcrescimoDesconto),
                               new Variant(ValorAcrescimoDesconto) }).toInt();

        return iRetorno;
    }

    public String minutosImprimindo() {
        // Privileged native query returning printing time as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.MinutosImprimindo(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int usaComprovanteNaoFiscalVinculadoTEF(String TextoPromocional) {
        // One string Variant with the promotional text.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(TextoPromocional)).toInt();

        return iRetorno;
    }

    public String verificaTotalizadoresParciaisMFD() {
        // Privileged native query returning the partial totals as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaTotalizadoresParciaisMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int acionaGuilhotina(boolean inteiro) {
        // The Java boolean becomes a boolean Variant, so the component receives a true/false value
        // rather than a number.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(inteiro)).toInt();

        return iRetorno;
    }

    public int leituraX() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech, a.a("")).toInt();

        return iRetorno;
    }

    public int documentInserted() {
        // Reports through the int result only; no out-parameter is read.
        int iRetorno = Dispatch.call(this.ocxBematech, a.a("")).toInt();

        return iRetorno;
    }

    public int contaDividida(String Posicoes, String Valores, String quantidade) {
        // Positions, values and quantity are sent as strings in that order.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Posicoes), new Variant(Valores), new Variant(quantidade)).toInt();

        return iRetorno;
    }

    public int fechaPortaSerial() {
        // Method with no arguments on the component; returns its status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""))
                               .toInt();

        return iRetorno;
    }

    public String UFProprietarioMFD() {
        // Privileged native query returning the state code text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.UFProprietarioMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int abreBilhetePassagem(String imprimeValorFinal, String imprimeEnfatizado, String embarque, String destino,
            String linha, String prefixo, String agente, String agencia, String data, String hora, String poltrona,
            String plataforma) {
        // Twelve string Variants go through callN in one array, keeping the order of the Java
        // parameters.
        int iRetorno = Dispatch.callN(this.ocxBematech, "",
                new Object[] { new Variant(imprimeValorFinal), new Variant(imprimeEnfatizado), new Variant(embarque), new Variant(destino), new Variant(linha),
                               new Variant(prefixo), new Variant(agente), new Variant(agencia), new Variant(data), new Variant(hora), new Variant(poltrona),
                               new Variant(plataforma) }).toInt();

        return iRetorno;
    }

    public String numeroSerieMFD() {
        // Privileged native query returning the serial number text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroSerieMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int imprimeCopiaCheque() {
        // Method with no arguments; returns the component's status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int nomeiaTotalizadorNaoSujeitoIcms(int indice, String totalizador) {
        // The index is sent as an integer Variant and the name as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(indice), new Variant(totalizador)).toInt();

        return iRetorno;
    }

    public String valorTotalizadorNaoFiscal(Object totalizador) {
        // Like numeroSerieDescriptografado, the argument reaches run through the static params
        // array and must be a String, or the cast in run throws.
        params = new Object[1];
        params[0] = totalizador;
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {

                String totalizador = (String) params[0];
                BemaString iRetorno = new BemaString();
                Bematech.ValorTotalizadorNaoFiscal(totalizador, iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String verificaTotalizadoresParciais() {
        // Privileged native query returning the partial totals text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaTotalizadoresParciais(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String tamanhoTotalMFD() {
        // Privileged native query; the size comes back as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.TamanhoTotalMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String contadoresTotalizadoresNaoFiscaisMFD() {
        // Privileged native query returning counters as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadoresTotalizadoresNaoFiscaisMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int configuraModeloImpressora(int modelo) {
        // The model is passed as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(modelo)).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasUPCA(String cb) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public int fechaCupomRestaurante(String formaPagamento, String acrescimoDesconto, String tipoAcrescimoDesconto,
            String valorAcrescimoDesconto, String valorFormaPagto, String mensagem) {
        // Six string Variants in the order of the Java parameters, ending with the message.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(formaPagamento), new Variant(acrescimoDesconto),
                new Variant(tipoAcrescimoDesconto), new Variant(valorAcrescimoDesconto), new Variant(valorFormaPagto),
                new Variant(mensagem)).toInt();

        return iRetorno;
    }

    public String subTotal() {
        // Privileged native query returning the current subtotal as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.SubTotal(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int fechaCupomContaDividida(String numeroCupons, String acrescimoDesconto, String tipoAcrescimoDesconto,
            String valorAcrescimoDesconto, String formasPagamento, String valorFormasPagamento, String valorPagoCliente) {
        // Seven string Variants; this fits within Dispatch.call's fixed-argument form, so callN is
        // not needed.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(numeroCupons),
                new Variant(acrescimoDesconto), new Variant(tipoAcrescimoDesconto), new Variant(valorAcrescimoDesconto),
                new Variant(formasPagamento), new Variant(valorFormasPagamento), new Variant(valorPagoCliente)).toInt();

        return iRetorno;
    }

    public int fechaCupomResumido(String formaPagamento, String mensagem) {
        // Payment form first, message second.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(formaPagamento), new Variant(mensagem)).toInt();

        return iRetorno;
    }

    public String valorFormaPagamentoMFD(Object formaPagamento) {
        // The argument goes through the static params array; run casts it inline, so a non-String
        // argument throws there.
        params = new Object[1];
        params[0] = formaPagamento;
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ValorFormaPagamentoMFD((String) params[0], iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String verificaDepartamentos() {
        // Privileged native query returning department data as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaDepartamentos(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int transferenciaItem(String mesaOrigem, String codigo, String numeroItem, String quantidade,
            String mesaDestino) {
        // Five string Variants: origin, code, item number, quantity, destination.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(mesaOrigem), new Variant(codigo),
                new Variant(numeroItem), new Variant(quantidade), new Variant(mesaDestino)).toInt();

        return iRetorno;
    }

    public String percentualLivreMFD() {
        // Privileged native query; the percentage comes back as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.PercentualLivreMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // Array-based dispatcher. The switch unpacks up to eight values into separate Variant
    // arguments for Dispatch.call and hands nine to eleven values to callN as the raw array. Any
    // other length prints the count and returns -1. Example: a three-element array reaches case 3
    // and becomes three Variants. The fixed-arity overloads do not use this method; they go to
    // executeCommand2.
    public int executeCommand(String cmd, Object[] params) {
        // Writing through this still sets the class-wide static fields, which are what the inner
        // action reads.
        this.cmd = cmd;
        this.params = params;

        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {
            public Integer run() {
                String cmd = HTMLBematechPrinterApplet.this.cmd;
                Object[] params = HTMLBematechPrinterApplet.this.params;
                try {

                    // A null array fails here, inside the try, so it also ends as -1.
                    switch (params.length) {
                        case 0:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd).toInt();

                        case 1:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0])).toInt();

                        case 2:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1])).toInt();

                        case 3:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1]), new Variant(params[2])).toInt();

                        case 4:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1]), new Variant(params[2]), new Variant(params[3])).toInt();

                        case 5:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1]), new Variant(params[2]), new Variant(params[3]), new Variant(params[4])).toInt();

                        case 6:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1]), new Variant(params[2]), new Variant(params[3]), new Variant(params[4]), new Variant(params[5])).toInt();

                        case 7:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1]), new Variant(params[2]), new Variant(params[3]), new Variant(params[4]), new Variant(params[5]), new Variant(params[6])).toInt();

                        case 8:
                            return Dispatch.call(HTMLBematechPrinterApplet.this.ocxBematech, cmd, new Variant(params[0]), new Variant(params[1]), new Variant(params[2]), new Variant(params[3]), new Variant(params[4]), new Variant(params[5]), new Variant(params[6]), new Variant(params[7])).toInt();

                        // Values beyond eight go to callN without being wrapped in Variants first.
                        case 9:
                        case 10:
                        case 11:
                            return Dispatch.callN(HTMLBematechPrinterApplet.this.ocxBematech, cmd, params).toInt();

                        // Only lengths above eleven reach this branch.
                        default:
                            System.out.println(a.a("") + params.length);
                            return -1;
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    // Any exception, including a COM failure, is printed and turned into -1. That
                    // result cannot be told apart from a component that itself returned -1.
                    return -1;
                }
            }

        });

    }

    public boolean autoTest() {
        // Runs only the cheque self-test; autoTestVenda is not part of this path.
        return autoTestCheque();
    }

    public void formataTX(String texto, int tipoDocumento,
                          boolean paginaCodigo, boolean italico, boolean expandido,
                          boolean enfatizado) {
        // Text, an int document type and four boolean flags. The COM result is discarded, so a
        // failure shows only as an exception.
        Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(texto), new Variant(tipoDocumento), new Variant(paginaCodigo), new Variant(italico), new Variant(expandido), new Variant(enfatizado));
    }

    public int programaHorarioVerao() {
        // Method with no arguments; returns the component's status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""))
                               .toInt();

        return iRetorno;
    }

    public void fechaPorta() {
        // The COM result is discarded; only an exception signals failure.
        Dispatch.call(this.ocxBematech, a.a(""));
    }

    public int le_Status() {
        // Status read as the int result of a method with no arguments.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""))
                               .toInt();

        return iRetorno;
    }

    public String verificaRecebimentoNaoFiscalMFD() {
        // Privileged native query returning receipt data as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaRecebimentoNaoFiscalMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int executeCommand( String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
        // Seven values in order become a seven-element array for executeCommand2.
        Object[] params = new Object[7];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        params[6] = p7;
        return executeCommand2(cmd,params);
    }

    public int statusEstendidoMFD() {
        // Privileged native query; the extended status arrives in a BemaInteger and is returned
        // unboxed.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.StatusEstendidoMFD(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    public int imprimeCheque(String Banco, String Valor, String Favorecido,
            String Cidade, String Data, String Mensagem) {
        // Six string Variants: bank, amount, payee, city, date, message.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Banco), new Variant(Valor), new Variant(Favorecido), new Variant(Cidade), new Variant(Data), new Variant(Mensagem)).toInt();

        return iRetorno;
    }

    public int monitoramentoPapel() {
        // Privileged native query; the paper-monitoring number is returned as an int.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.MonitoramentoPapel(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    public String verificaIndiceAliquotasIss() {
        // Privileged native query returning ISS rate indexes as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaIndiceAliquotasIss(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String verificaSensorPoucoPapelMFD() {
        // Privileged native query returning the sensor state as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaSensorPoucoPapelMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String inscricaoMunicipalMFD() {
        // Privileged native query returning the registration as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.InscricaoMunicipalMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int caracterGrafico(String caracteres, int vezes) {
        // Characters as a string Variant and the repeat count as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(caracteres), new Variant(vezes)).toInt();

        return iRetorno;
    }

    // Prepares a directory, downloads the archive only when its local copy is absent, then
    // extracts seventeen entries: one to driverDir, one to the Windows directory and fifteen to
    // systemDir. Because the local copy is reused once present, a forced reinstall works from that
    // cached archive.
    private void extractLib() throws Exception {
        // mkdirs returns false when the directory already exists; that result is ignored, so
        // repeated runs are fine.
        new File(System.getProperty(a.a("")) + a.a("")).mkdirs();

        File handle = new File(System.getProperty(a.a("")) + a.a(""));

        System.out.print(handle.getAbsolutePath());

        System.out.println(a.a("") + handle.exists());

        // Download only when there is no local archive yet. download deletes a partial file on
        // failure, so a broken copy is not picked up here later.
        if (!handle.exists()) {
            // Resolved against getCodeBase, so the archive must be served relative to where the
            // applet was loaded from.
            URL downloadURL = new URL(getCodeBase(), a.a(""));
            download(downloadURL.toString(), handle.getPath());
        }

        // Each extract call handles its own errors, so one bad entry does not stop the ones after
        // it.
        extract(handle, a.a(""), this.systemDir);
        extract(handle, a.a(""), this.driverDir);
        extract(handle, a.a(""), this.systemDir);    
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a("") , this.systemDir);
        extract(handle, a.a(""), this.systemDir);
        
        // windowsDir reads an environment variable. If it is unset, the null parent makes File
        // resolve the entry against the working directory.
        extract(handle, a.a(""), windowsDir());
        extract(handle, a.a(""), this.systemDir);

    }

    @SuppressWarnings("rawtypes")
    private String listToJs(List alist) {
        String out = "";
        int len;
        if ((len = alist.size()) > 0) {
            int i;
            for (i = 0, out = ""; i < len; i = i + 1) {
                out = out + stringToJs(alist.get(i).toString(), false);
                // With len 3 the separator is appended after indices 0 and 1 but not after 2.
                if (i != len - 1) {
                    out = out + a.a("");
                }
            }
            out = out + "";
        }
        return out;
    }

    public String cancelamentos() {
        // Privileged native query returning the cancellation total as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.Cancelamentos(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String numeroCupom() {
        // Privileged native query returning the receipt number as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroCupom(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int le_Status_Gaveta() {
        // Drawer status as the int result of a method with no arguments.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String verificaFormasPagamento() {
        // Privileged native query returning payment forms as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaFormasPagamento(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int infoBalanca(String Porta, String Modelo, String Parar, String Ler, String Peso) {
        // Port, model, stop, read and weight are sent as five strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Porta), new Variant(Modelo), new Variant(Parar), new Variant(Ler), new Variant(Peso)).toInt();

        return iRetorno;
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3) {
        // Three values in order form a three-element array for executeCommand2.
        Object[] params = new Object[3];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        return executeCommand2(cmd,params);
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4) {
        // Four values in order form a four-element array for executeCommand2.
        Object[] params = new Object[4];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        return executeCommand2(cmd,params);
    }

    public int finalizaModoTEF() {
        // Method with no arguments; returns the component's status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int dadosSintegra() {
        // Method with no arguments; the int result is the status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int registrosTipo60() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int fechamentoDoDia() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String descontos() {
        // Privileged native query returning the discount total as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {

                BemaString iRetorno = new BemaString();
                Bematech.Descontos(iRetorno);

                return (iRetorno.getBuffer());
            }

        });

    }

    public String verificaRelatorioGerencialMFD() {
        // Privileged native query returning report data as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaRelatorioGerencialMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int efetuaFormaPagamentoIndiceDescricaoForma(String IndiceFormaPagamento, String ValorFomaPagamento) {
        // Index and amount, both as strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(IndiceFormaPagamento), new Variant(ValorFomaPagamento)).toInt();

        return iRetorno;
    }

    public String dataHoraReducao() {
        // One native call fills two holders; they are combined into one listToJs string, date
        // first and then time.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            @SuppressWarnings("boxing")
            public String run() {
                BemaString Data = new BemaString();
                BemaString Hora = new BemaString();
                Bematech.DataHoraReducao(Data, Hora);

                List alist = new ArrayList();
                alist.add(Data.getBuffer());
                alist.add(Hora.getBuffer());
                return listToJs(alist);
            }

        });
    }

    public String dataMovimentoUltimaReducaoMFD() {
        // Privileged native query returning a date as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.DataMovimentoUltimaReducaoMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int habilitaPresenterRetratil(boolean acao)
    {
        // The flag becomes a boolean Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(acao)).toInt();

        return iRetorno;
    }

    public int fechaComprovanteNaoFiscalVinculado() {
        // Method with no arguments; returns the component's status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    // Runs six external commands built around systemDir and waits for each before starting the
    // next. The first has its own try, so its failure still lets the rest run. The other five
    // share one try, so a failure there skips the commands after it. Exit codes are not checked.
    private void regsvr() {
        System.out.println(a.a(""));

        try {
            Process proc = Runtime.getRuntime().exec(a.a("") + this.systemDir + a.a(""));
            // waitFor blocks the caller, and through installLib it blocks init, until the command
            // exits.
            proc.waitFor();
        } catch (Exception e) {
            System.out.println(a.a("") + e.getMessage());
        }

        try {
            System.out.println(a.a(""));

            Process proc = Runtime.getRuntime().exec(a.a("") + this.systemDir + a.a(""));
            proc.waitFor();

            System.out.println(a.a(""));

            proc = Runtime.getRuntime().exec(a.a("") + this.systemDir + a.a(""));
            proc.waitFor();

            proc = Runtime.getRuntime().exec(a.a("") + this.systemDir + a.a(""));
            proc.waitFor();
            proc = Runtime.getRuntime().exec(a.a("") + this.systemDir + a.a(""));
            proc.waitFor();

            System.out.println(a.a(""));

            proc = Runtime.getRuntime().exec(a.a("") + this.systemDir + a.a(""));
            proc.waitFor();
        } catch (Exception e) {
            System.out.println(a.a("") + e.getMessage());
        }
    }

    public int ImprimeCodigoBarrasISBN(String cb) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(cb)).toInt();

        return iRetorno;
    }

    private String windowsDir() {
        // System.getenv returns null when the variable is unset, and extractLib passes that value
        // on as a parent directory.
        return System.getenv(a.a(""));
    }

    public int Status_Porta() {
        // Port status as the int result of a method with no arguments.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String numeroSerieCriptografado() {
        // Privileged native query returning the encrypted serial text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroSerieCriptografado(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String comprovantesNaoFiscaisNaoEmitidosMFD() {
        // Privileged native query returning the count as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ComprovantesNaoFiscaisNaoEmitidosMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int verificaStatusCheque() {
        // Privileged native query; the cheque status is a BemaInteger returned as an int.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.VerificaStatusCheque(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    // Dispatcher used by every fixed-arity executeCommand overload. The whole array goes to callN
    // in one call, so unlike executeCommand(String, Object[]) it has no upper bound on length and
    // passes the values as they are. Exceptions are printed and become -1.
    public int executeCommand2(String cmd, Object[] params) {
        this.cmd = cmd;
        // Stores through the static fields so the inner action can read them back.
        this.params = params;

        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {
            public Integer run() {
                String cmd = HTMLBematechPrinterApplet.this.cmd;
                Object[] params = HTMLBematechPrinterApplet.this.params;
                try {

                    return Dispatch.callN(HTMLBematechPrinterApplet.this.ocxBematech, cmd, params).toInt();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    return -1;
                }
            }

        });

    }

    public int aberturaDoDia(String ValorGT, String flag) {
        // Grand-total value and flag, both as strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(ValorGT), new Variant(flag)).toInt();

        return iRetorno;
    }

    public String verificaAliquotasIss() {
        // Privileged native query returning ISS rates as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaAliquotasISS(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String numeroReducoes() {
        // Privileged native query returning the count as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroReducoes(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String versaoFirmware() {
        // Privileged native query returning the firmware text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VersaoFirmware(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5) {
        // Five values in order form a five-element array for executeCommand2.
        Object[] params = new Object[5];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        return executeCommand2(cmd,params);
    }

    public int alteraSimboloMoeda(String simboloMoeda) {
        // The symbol is sent as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(simboloMoeda)).toInt();

        return iRetorno;
    }

    public int reducaoZ(String Data, String Hora) {
        // Date and time as strings, in that order.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Data), new Variant(Hora)).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasCODE128(String cod) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(cod)).toInt();

        return iRetorno;
    }

    public int aumentaDescricaoItem(String descricao) {
        // Description text as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(descricao)).toInt();

        return iRetorno;
    }

    // Three BemaInteger holders are filled by one native call and returned through listToJs in the
    // order ACK, ST1, ST2.
    public String retornoImpressora() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaInteger ACK = new BemaInteger();
                BemaInteger ST1 = new BemaInteger();
                BemaInteger ST2 = new BemaInteger();
                Bematech.RetornoImpressora(ACK, ST1, ST2);

                List alist = new ArrayList();
                alist.add(ACK.getNumber());
                alist.add(ST1.getNumber());
                alist.add(ST2.getNumber());
                return listToJs(alist);
            }

        });
    }

    // Sets up in a fixed order: paths, non-forced install, COM apartment, then the component. Each
    // component attempt that throws triggers one forced reinstall and one retry.
    @Override
    public void init() {
        System.out.println(a.a(""));
        // getParameter returns null for an omitted parameter, and parseBoolean maps null and
        // anything but true (ignoring case) to false.
        boolean b_no_Fi = Boolean.parseBoolean(HTMLBematechPrinterApplet.this.getParameter(a.a("")));
        boolean b_fi = Boolean.parseBoolean(HTMLBematechPrinterApplet.this.getParameter(a.a("")));

        // systemDir has to come first because driverDir is built from it and installLib checks a
        // path under driverDir.
        this.systemDir = winSystemDir();

        this.driverDir = systemDir + a.a("");

        // A non-forced install acts only when the file under driverDir is missing.
        installLib(false);

        // Initializes COM on this thread as a single-threaded apartment before any component is
        // created.
        ComThread.InitSTA();

        // The first true flag wins: no_Fi, then fi, otherwise cheque.
        if (b_no_Fi) {
            // tentar instanciar Driver da Impressora
            try {
                System.out.println(a.a(""));
                HTMLBematechPrinterApplet.this.ocxBematech = new ActiveXComponent(COMPONENT_NAME_NO_FI);
            } catch (Exception e) {
                // instalar novamente as libs e tentar de novo
                installLib(true);
                // The retry follows a forced reinstall, which keeps existing files and repeats
                // registration. If this attempt also throws, the exception leaves init and
                // ocxBematech stays null.
                HTMLBematechPrinterApplet.this.ocxBematech = new ActiveXComponent(COMPONENT_NAME_NO_FI);
            }
        }

        else if (b_fi) {
            try {
                System.out.println(a.a(""));
                HTMLBematechPrinterApplet.this.ocxBematech = new ActiveXComponent(COMPONENT_NAME_FI);
            } catch (Exception e) {
                // instalar novamente as libs e tentar de novo
                installLib(true);
                // Same single retry as the no_Fi branch, for the fi component.
                HTMLBematechPrinterApplet.this.ocxBematech = new ActiveXComponent(COMPONENT_NAME_FI);
            }
        }
        
		else {
            try {
                System.out.println(a.a(""));
                HTMLBematechPrinterApplet.this.ocxBematech = new ActiveXComponent(COMPONENT_NAME_CHEQUE);
            } catch (Exception e) {
                // instalar novamente as libs e tentar de novo
                installLib(true);
                // Same single retry, for the cheque component.
                HTMLBematechPrinterApplet.this.ocxBematech = new ActiveXComponent(COMPONENT_NAME_CHEQUE);
            }
        }        
    }

    public String grandeTotalUltimaReducaoMFD() {
        // Privileged native query returning a total as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.GrandeTotalUltimaReducaoMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int relatorioMesasAbertas(String Tipo) {
        // The type is sent as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(Tipo)).toInt();

        return iRetorno;
    }

    public String verificaEpromConectada() {
        // Privileged native query; the state is returned as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaEpromConectada(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int programaCaracterAutenticacao(String Caracter) {
        // The character is sent as a string.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Caracter)).toInt();

        return iRetorno;
    }

    public String numeroLoja() {
        // Privileged native query returning the store number as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroLoja(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int ImprimeCodigoBarrasUPCE(String cud) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cud)).toInt();

        return iRetorno;
    }

    public int terminaFechamentoCupom(String mensagem) {
        // The closing message is sent as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(mensagem)).toInt();

        return iRetorno;
    }

    public int SelectDithering(int Tipo) {
        // The type is sent as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(Tipo)).toInt();

        return iRetorno;
    }

    public String totalIcmsCupom() {
        // Privileged native query returning the ICMS total as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.TotalIcmsCupom(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int cardapioPelaSerial() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasPLESSEY(String cb) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public String clicheProprietario() {
        // Privileged native query returning the header text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ClicheProprietario(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int leituraMemoriaFiscalData(String dataInicial, String dataFinal) {
        // Date range as two strings, start first.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(dataInicial), new Variant(dataFinal)).toInt();

        return iRetorno;
    }

    public int iniciaModoTEF() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int recebimentoNaoFiscal(String indice, String total, String FormaPagamento) {
        // Index, total and payment form as three strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(indice), new Variant(total), new Variant(FormaPagamento)).toInt();

        return iRetorno;
    }

    public int imprimeConfiguracoesImpressora() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int relatorioTipo60Analitico() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int programaTruncamento() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasPDF417(int colunaInicial, int linhaInicial, int pixelLargura, int modoPDF417, String cb) {
        // Four int Variants for position, width and mode, followed by the barcode text.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(colunaInicial), new Variant(linhaInicial), new Variant(pixelLargura), new Variant(modoPDF417), new Variant(cb)).toInt();

        return iRetorno;
    }

    public int abrePortaSerial() {
        // Method with no arguments; returns the component's status code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int verificaTipoImpressora() {
        // Privileged native query; the printer type arrives in a BemaInteger.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.VerificaTipoImpressora(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    public String vendaBruta() {
        // Privileged native query returning gross sales as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VendaBruta(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String tempoRestanteComprovanteMFD() {
        // Privileged native query returning the time as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.TempoRestanteComprovanteMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int ImprimeCodigoBarrasCODE39(String cb) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public int impressaoCarne(String codigoBarras, String totalParcelas, String header, String valorParcelas,
            String valorAtraso, String dataAtraso, String dataVencimento, String rodape, String numeroInicial, String nomeFornecedor) {
        int iRetorno = Dispatch.call(this.ocxBematech, a.a("")).toInt();

        return iRetorno;
    }

    public int usaUnidadeMedida(String textoPromocional) {
        // The text is sent as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(textoPromocional)).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasMSI(String cb) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public String totalLivreMFD() {
        // Privileged native query returning free space as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.TotalLivreMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int cancelaImpressaoCheque() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int fechaCupom(String formaPagamento, String multEspecie,
            String mensagemPromocional, String valorPago, String acrescimo, String descricao) {

        // Six string Variants in the order of the Java parameters.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(formaPagamento),
                new Variant(multEspecie), new Variant(mensagemPromocional), new Variant(valorPago), new Variant(acrescimo),
                new Variant(descricao)).toInt();

        return iRetorno;
    }

    public String minutosLigada() {
        // Privileged native query returning powered-on minutes as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.MinutosLigada(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int AjustaLarguraPapel(int NumeroColunas) {
        // Column count as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(NumeroColunas)).toInt();

        return iRetorno;
    }

    public int relatorioGerencial(String texto) {
        // Report text as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(texto)).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasITF(String cb) {
        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public int suprimento(String valor, String FormaPagamento) {
        // Amount and payment form as strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(valor), new Variant(FormaPagamento)).toInt();

        return iRetorno;
    }

    public String reducoesRestantesMFD() {
        // Privileged native query returning the remaining count as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ReducoesRestantesMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        // Six values in order form a six-element array for executeCommand2.
        Object[] params = new Object[6];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        return executeCommand2(cmd,params);
    }

    public int autenticaDoc(String documento, int tempo) {
        // Document text as a string and the time as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(documento), new Variant(tempo)).toInt();

        return iRetorno;
    }

    // Two holders from one native call are joined by listToJs, CGC first and then IE.
    public String CGCIE() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString CGC = new BemaString();
                BemaString IE = new BemaString();
                Bematech.CGC_IE(CGC, IE);

                List alist = new ArrayList();
                alist.add(CGC.getBuffer());
                alist.add(IE.getBuffer());
                return listToJs(alist);
            }

        });
    }

    // Streams the URL into fileName. The output file is created before the connection opens, so a
    // failed connection still leaves an empty file until the catch deletes it.
    private void download(String url, String fileName) throws Exception {
        System.out.println(a.a("") + url);
        OutputStream out = new FileOutputStream(new File(fileName));
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            // 4 * 8 gives 32 bytes per read; the loop ends when read returns -1.
            byte[] buffer = new byte[4 * 8];
            int read = -1;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            // Closing and deleting before rethrowing keeps extractLib's existence check from
            // treating a truncated archive as a cached one.
            out.close();
            new File(fileName).delete();
            throw e;
        } finally {
            // Runs after the catch as well; a second close on the same stream has no further
            // effect.
            out.close();
            // in stays null when openStream fails, hence the check.
            if (in != null)
                in.close();
        }
    }

    public int ImprimeCodigoBarrasEAN8(String cb) {

        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10, Object p11, Object p12) {
        // Twelve values form a twelve-element array. Because this goes to executeCommand2, it is
        // not subject to the eleven-value limit of the switch-based dispatcher.
        Object[] params = new Object[12];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        params[6] = p7;
        params[7] = p8;
        params[8] = p9;
        params[9] = p10;
        params[10] = p11;
        params[11] = p12;
        return executeCommand2(cmd,params);
    }

    public String CNPJMFD() {
        // Privileged native query returning the CNPJ text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.CNPJMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String verificaTotalizadoresNaoFiscaisMFD() {
        // Privileged native query returning totals as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaTotalizadoresNaoFiscaisMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int conferenciaMesa(String Numero, String Posicoes, String Quantidades, String Valores) {

        // Table number, positions, quantities and values as four strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Numero), new Variant(Posicoes), new Variant(Quantidades), new Variant(Valores)).toInt();

        return iRetorno;
    }

    // Three holders from one native call are joined by listToJs in the order brand, model, type.
    public String marcaModeloTipoImpressoraMFD() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString Marca = new BemaString();
                BemaString Modelo = new BemaString();
                BemaString Tipo = new BemaString();
                Bematech.MarcaModeloTipoImpressoraMFD(Marca, Modelo, Tipo);

                List alist = new ArrayList();
                alist.add(Marca.getBuffer());
                alist.add(Modelo.getBuffer());
                alist.add(Tipo.getBuffer());
                return listToJs(alist);
            }

        });
    }

    public int relatorioGerencialTEF(String textoRelatorio) {
        // Report text as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(textoRelatorio)).toInt();

        return iRetorno;
    }

    public String retornoAliquotas() {
        // Privileged native query returning the rates as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.RetornoAliquotas(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int verificaImpressoraLigada() {
        // Method with no arguments; its int code reports the printer's power state as the
        // component defines it.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int abreCupom(String CGC) {
        // The CGC text is sent as the single argument.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(CGC)).toInt();

        return iRetorno;
    }

    public String ultimoItemVendido() {
        // Privileged native query returning the last item as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.UltimoItemVendido(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // Four BemaInteger holders joined by listToJs in the order ACK, ST1, ST2, ST3.
    public String verificaEstadoImpressoraMFD() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            @SuppressWarnings("boxing")
            public String run() {
                BemaInteger ACK = new BemaInteger();
                BemaInteger ST1 = new BemaInteger();
                BemaInteger ST2 = new BemaInteger();
                BemaInteger ST3 = new BemaInteger();
                Bematech.VerificaEstadoImpressoraMFD(ACK, ST1, ST2, ST3);

                List alist = new ArrayList();
                alist.add(ACK.getNumber());
                alist.add(ST1.getNumber());
                alist.add(ST2.getNumber());
                alist.add(ST3.getNumber());
                return listToJs(alist);
            }

        });
    }

    // Two holders from one native call joined by listToJs, first COO and then last.
    public String inicioFimCOOsMFD() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString COO1 = new BemaString();
                BemaString COO2 = new BemaString();
                Bematech.InicioFimCOOsMFD(COO1, COO2);

                List alist = new ArrayList();
                alist.add(COO1.getBuffer());
                alist.add(COO2.getBuffer());
                return listToJs(alist);
            }

        });
    }

    public int verificaFlagCorteMFD() {
        // Privileged native query; the flag is a BemaInteger returned as an int.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.VerificaFlagCorteMFD(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    public int efetuaFormaPagamentoDescricaoForma(String descricaoFormaPagamento, String valorFormaPagamento, String valorTroco) {
        // Description, amount and change as three strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(descricaoFormaPagamento), new Variant(valorFormaPagamento), new Variant(valorTroco)).toInt();

        return iRetorno;
    }

    public int espacoEntreLinhas(int linhas) {
        // Line count as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(linhas)).toInt();

        return iRetorno;
    }

    public int verificaReducaoZAutomatica() {
        // Privileged native query; the flag is returned as an int.
        return AccessController.doPrivileged(new PrivilegedAction<Integer>() {

            public Integer run() {
                BemaInteger iRetorno = new BemaInteger();
                Bematech.VerificaReducaoZAutomatica(iRetorno);

                return (iRetorno.getNumber());
            }

        });
    }

    // Date and time holders joined by listToJs, date first.
    public String dataHoraImpressora() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString Data = new BemaString();
                BemaString Hora = new BemaString();
                Bematech.DataHoraImpressora(Data, Hora);

                List alist = new ArrayList();
                alist.add(Data.getBuffer());
                alist.add(Hora.getBuffer());
                return listToJs(alist);
            }

        });
    }

    public int comandoTX(String Comando, int tipo) {
        // Command text as a string and the type as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Comando), new Variant(tipo)).toInt();

        return iRetorno;
    }

    public String dataHoraUltimoDocumentoMFD() {
        // Privileged native query returning the date and time as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.DataHoraUltimoDocumentoMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int forcaImpactoAgulhas(int forca) {
        // Force as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(forca)).toInt();

        return iRetorno;
    }

    // Picks systemDir from two environment-based candidates: if the first path exists on disk, the
    // value built at the next line is used, otherwise the alternative. An unset variable
    // concatenates as the text null, so that candidate then fails the exists test.
    private String winSystemDir() {
        String ret = "";
        if (exists(System.getenv(a.a("")) + a.a(""))) {
            ret = System.getenv(a.a("")) + a.a("");
        } else {
            ret = System.getenv(a.a("")) + a.a("");
        }
        return ret;
    }

    public int programaArredondamento() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String dadosUltimaReducaoMFD() {
        // Privileged native query returning the reduction data as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.DadosUltimaReducaoMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int autenticacao() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int habilitaEsperaImpressao(boolean tipo) {
        // The flag becomes a boolean Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(tipo)).toInt();

        return iRetorno;
    }

    public String contadorFitaDetalheMFD() {
        // Privileged native query returning the counter as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadorFitaDetalheMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // Uses the same native call as marcaModeloTipoImpressoraMFD but discards the first and third
    // holders, returning only the model.
    public String modeloImpressora() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.MarcaModeloTipoImpressoraMFD(new BemaString(), iRetorno, new BemaString());

                return (iRetorno.getBuffer());
            }

        });
    }

    public String contadorRelatoriosGerenciaisMFD() {
        // Privileged native query returning the counter as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadorRelatoriosGerenciaisMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10, Object p11) {
        // Eleven values form an eleven-element array for executeCommand2.
        Object[] params = new Object[11];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        params[6] = p7;
        params[7] = p8;
        params[8] = p9;
        params[9] = p10;
        params[10] = p11;
        return executeCommand2(cmd,params);
    }

    public int fechaRelatorioGerencial() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String contadorComprovantesCreditoMFD() {
        // Privileged native query returning the counter as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadorComprovantesCreditoMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int abreConferenciaMesa(String Mesa) {
        // The table identifier is sent as a string.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(Mesa)).toInt();

        return iRetorno;
    }

    public int leituraXSerial() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String simboloMoeda() {
        // Privileged native query returning the currency symbol as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.SimboloMoeda(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // Three status holders joined by listToJs in the order ST1, ST2, ST3; unlike the MFD variant
    // there is no ACK value.
    public String verificaEstadoImpressora() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            @SuppressWarnings("boxing")
            public String run() {
                BemaInteger ST1 = new BemaInteger();
                BemaInteger ST2 = new BemaInteger();
                BemaInteger ST3 = new BemaInteger();
                Bematech.VerificaEstadoImpressora(ST1, ST2, ST3);

                List alist = new ArrayList();
                alist.add(ST1.getNumber());
                alist.add(ST2.getNumber());
                alist.add(ST3.getNumber());
                return listToJs(alist);
            }

        });
    }

    public int ConfiguraCodigoBarras(int altura, int largura, int HRI, int tamanhoFonte, int margemEsquerda) {
        // Five int Variants for height, width, HRI, font size and left margin.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(altura), new Variant(largura), new Variant(HRI), new Variant(tamanhoFonte), new Variant(margemEsquerda)).toInt();

        return iRetorno;
    }

    public String contadoresTotalizadoresNaoFiscais() {
        // Privileged native query returning counters as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadoresTotalizadoresNaoFiscais(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int vendeItem(String Codigo,
                         String Descricao,
                         String Aliquota,
                         String TipoQuantidade,
                         String Quantidade,
                         int qtdDecimais,
                         String ValorUnitario,
                         String TipoAcrescimoDesconto,
                         String ValorAcrescimoDesconto) {
        // Nine arguments go through callN as a Variant array. qtdDecimais is an int here, so it
        // travels as an integer Variant, unlike vendeItemDepartamento.
        int iRetorno = Dispatch.callN(this.ocxBematech,
                a.a(""),
                new Object[] { new Variant(Codigo), new Variant(Descricao), new Variant(Aliquota), new Variant(TipoQuantidade), new Variant(Quantidade), new Variant(qtdDecimais), new Variant(ValorUnitario), new Variant(TipoAcrescimoDesconto),
                               new Variant(ValorAcrescimoDesconto) }).toInt();

        return iRetorno;
    }

    public int verificaPapelPresenter() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    // Plain File.exists check, shared by installLib and winSystemDir; it reports false for paths
    // that cannot be read as well as missing ones.
    private boolean exists(String file) {
        File handle = new File(file);
        return handle.exists();
    }

    public int cancelaCupom() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String LeituraChequeMFD() {
        // Privileged native query returning the cheque reading as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.LeituraChequeMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String verificaRecebimentoNaoFiscal() {
        // Privileged native query returning receipt data as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaRecebimentoNaoFiscal(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String valorPagoUltimoCupom() {
        // Privileged native query returning the paid amount as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ValorPagoUltimoCupom(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String valorTotalizadorNaoFiscalMFD(Object totalizador) {
        // The argument goes through the static params array and must be a String for the cast in
        // run.
        params = new Object[1];
        params[0] = totalizador;
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {

                String totalizador = (String) params[0];
                BemaString iRetorno = new BemaString();
                Bematech.ValorTotalizadorNaoFiscalMFD(totalizador, iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int habilitaExtratoLongo(boolean habilita) {
        // The flag becomes a boolean Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(habilita)).toInt();

        return iRetorno;
    }

    public int usaComprovanteNaoFiscalVinculado(String TextoPromocional) {
        // The text is sent as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(TextoPromocional)).toInt();

        return iRetorno;
    }

    public int transferenciaMesa(String Origem, String Destino) {
        // Origin and destination as strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Origem), new Variant(Destino)).toInt();

        return iRetorno;
    }

    public int linhasEntreCupons(int tamanho) {
        // The size is sent as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(tamanho)).toInt();

        return iRetorno;
    }

    public int executeCommand(String cmd) {
        // Sends the command with an empty array, so callN receives no arguments.
        return executeCommand2(cmd,new Object[]{});
    }

    public String numeroIntervencoes() {
        // Privileged native query returning the count as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroIntervencoes(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int relatorioTipo60Mestre() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
        // Nine values form a nine-element array for executeCommand2.
        Object[] params = new Object[9];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        params[6] = p7;
        params[7] = p8;
        params[8] = p9;
        return executeCommand2(cmd,params);
    }

    public String dadosUltimaReducao() {
        // Privileged native query returning the reduction data as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.DadosUltimaReducao(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String grandeTotal() {
        // Privileged native query returning the grand total as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.GrandeTotal(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int acionaGaveta() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    // First and last grand totals joined by listToJs in that order.
    public String inicioFimGTsMFD() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString GT1 = new BemaString();
                BemaString GT2 = new BemaString();
                Bematech.InicioFimGTsMFD(GT1, GT2);

                List alist = new ArrayList();
                alist.add(GT1.getBuffer());
                alist.add(GT2.getBuffer());
                return listToJs(alist);
            }

        });
    }

    public int iniciaPorta(String porta) {
        // The port name is sent as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(porta)).toInt();

        return iRetorno;
    }

    public int abreCupomRestaurante(String multEspecie, String mensagemPromocional) {
        // Two strings in the order of the Java parameters.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(multEspecie), new Variant(mensagemPromocional)).toInt();

        return iRetorno;
    }

    public int BematechTX(String dados) {

        // Raw data text as a single string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(dados)).toInt();

        return iRetorno;
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        // Eight values form an eight-element array for executeCommand2.
        Object[] params = new Object[8];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        params[6] = p7;
        params[7] = p8;
        return executeCommand2(cmd,params);
    }

    public int registroVendaSerial(String venda) {
        // Sale text as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(venda)).toInt();

        return iRetorno;
    }

    // Prints a banner, then runs three commands with one, six and zero values, printing each code.
    // It returns true regardless of those codes, and start relies on this path.
    public boolean autoTestCheque() {
        System.out.println(a.a(""));
        System.out.println(executeCommand(a.a(""), a.a("")));

        System.out.println(executeCommand(a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("")));

        // With no values, executeCommand(String) sends an empty array.
        System.out.println(executeCommand(a.a("")));

        return true;
    }

    public int programaPresenterRetratil(int tempo)
    {
        // The time is sent as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(tempo)).toInt();

        return iRetorno;
    }

    public int ImprimeBitmap(String nomeBMP, int modo) {
        // File name as a string and the mode as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(nomeBMP), new Variant(modo)).toInt();

        return iRetorno;
    }

    public String subTotalComprovanteNaoFiscalMFD() {
        // Privileged native query returning the subtotal as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.SubTotalComprovanteNaoFiscalMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int cancelaVenda(String Codigo, String Descricao, String Valor,
                            String Aliquota, String TipoQuantidade, String Quantidade,
                            String TipoAcrescimoDesconto, String ValorAcrescimoDesconto) {
        // Eight string Variants, still within Dispatch.call's fixed-argument form.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Codigo), new Variant(Descricao),
                new Variant(Valor), new Variant(Aliquota), new Variant(TipoQuantidade),
                new Variant(Quantidade), new Variant(TipoAcrescimoDesconto),
                new Variant(ValorAcrescimoDesconto)).toInt();

        return iRetorno;
    }

    public int registraVenda(String Codigo, String Descricao, String Valor,
                             String Aliquota, String TipoQuantidade, String Quantidade,
                             String TipoAcrescimoDesconto, String ValorAcrescimoDesconto) {
        // Same eight-argument layout as cancelaVenda.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(Codigo), new Variant(Descricao),
                new Variant(Valor), new Variant(Aliquota), new Variant(TipoQuantidade),
                new Variant(Quantidade), new Variant(TipoAcrescimoDesconto),
                new Variant(ValorAcrescimoDesconto)).toInt();

        return iRetorno;
    }

    // Four status holders joined by listToJs in the order ACK, ST1, ST2, ST3.
    public String retornoImpressoraMFD() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            @SuppressWarnings("boxing")
            public String run() {
                BemaInteger ACK = new BemaInteger();
                BemaInteger ST1 = new BemaInteger();
                BemaInteger ST2 = new BemaInteger();
                BemaInteger ST3 = new BemaInteger();
                Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);

                List alist = new ArrayList();
                alist.add(ACK.getNumber());
                alist.add(ST1.getNumber());
                alist.add(ST2.getNumber());
                alist.add(ST3.getNumber());
                return listToJs(alist);
            }

        });
    }

    public int ImprimeCodigoBarrasCODE93(String cb) {

        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public int incluiCidadeFavorecido(String cidade, String nomeFavorecido) {
        // City first, payee second.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(cidade), new Variant(nomeFavorecido)).toInt();

        return iRetorno;
    }

    public int ImprimeBmpEspecial(String nomeBMP, int colunaInicial, int linhaInicial, int modo) {
        // File name followed by three int Variants for column, line and mode.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(nomeBMP), new Variant(colunaInicial),
                new Variant(linhaInicial), new Variant(modo)).toInt();

        return iRetorno;
    }

    public int ImprimeCodigoBarrasEAN13(String cb) {

        // Barcode text as one string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(cb)).toInt();

        return iRetorno;
    }

    public String valorFormaPagamento(Object formaPagamento) {
        // The argument goes through the static params array; run casts it to String.
        params = new Object[1];
        params[0] = formaPagamento;
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {

                String formaPagamento = (String) params[0];
                BemaString iRetorno = new BemaString();
                Bematech.ValorFormaPagamento(formaPagamento, iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int cancelaItemAnterior() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int fechaRelatorioXouZ() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    // The container calls start after init. The self-test runs only when the page sets the named
    // parameter to true, and its result is ignored.
    @Override
    public void start() {
        if (Boolean.parseBoolean(HTMLBematechPrinterApplet.this.getParameter(a.a("")))) {
            autoTest();
        }
    }

    public int relatorioMesasAbertasSerial() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public int verificaEstadoGaveta() {
        // A by-reference int Variant starting at 0 is passed so the COM method can write the
        // drawer state into it. The value read back with getIntRef is returned, not the call's own
        // result.
        Variant state = new Variant(0, true);
        Dispatch.call(this.ocxBematech,
                a.a(""), state);

        return state.getIntRef();
    }

    public int executeCommand(String cmd, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10) {
        // Ten values form a ten-element array for executeCommand2.
        Object[] params = new Object[10];
        params[0] = p1;
        params[1] = p2;
        params[2] = p3;
        params[3] = p4;
        params[4] = p5;
        params[5] = p6;
        params[6] = p7;
        params[7] = p8;
        params[8] = p9;
        params[9] = p10;
        return executeCommand2(cmd,params);
    }

    public int programaMoedaPlural(String nomeMoeda) {
        // Currency name as a string Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""),
                new Variant(nomeMoeda)).toInt();

        return iRetorno;
    }

    public int nomeiaDepartamento(int codigo, String descricao) {
        // Code as an integer Variant and description as a string.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(codigo), new Variant(descricao)).toInt();

        return iRetorno;
    }

    public String verificaTruncamento() {
        // Privileged native query returning the setting as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaTruncamento(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // convert string do java script
    private String stringToJs(String str, boolean trataRC) {
        // Escapes text for embedding in script. Backslash, single quote and double quote each get
        // a replacement, and a newline gets one of two replacements chosen by trataRC. A null
        // input gives an empty result instead of throwing.
        if (str != null) {
            StringBuffer sb = new StringBuffer(str.length());
            int len = str.length();
            for (int i = 0; i < len; i = i + 1) {
                char c = str.charAt(i);
                if (c == '\\') {
                    sb.append(a.a(""));
                } else if (c == '\'') {
                    sb.append(a.a(""));
                } else if (c == '"') {
                    sb.append(a.a(""));
                } else if (c == '\n') {
                    // listToJs passes false, so its results always take this first replacement.
                    if (!trataRC) {
                        sb.append(a.a(""));
                    } else {
                        sb.append(a.a(""));
                    }
                } else if (c == '\r') {

                } else {
                    // Characters not matched above are copied as they are. Carriage returns hit
                    // the empty branch above and are dropped, so a CRLF pair yields only the
                    // newline replacement.
                    sb.append(c);
                }
            }
            str = sb.toString();
            // These two passes use String.replaceAll, so their first arguments are read as regular
            // expressions, not as literal text.
            str = str.replaceAll(a.a(""), a.a(""));
            str = str.replaceAll(a.a(""), a.a(""));
            return str;
        } else {
            return "";
        }
    }

    public String verificaTotalizadoresNaoFiscais() {
        // Privileged native query returning totals as one string.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.VerificaTotalizadoresNaoFiscais(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public String contadorOperacoesNaoFiscaisCanceladasMFD() {
        // Privileged native query returning the counter as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadorOperacoesNaoFiscaisCanceladasMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int programaAliquota(String aliquota, int tipo) {
        // Rate text as a string and the type as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(aliquota), new Variant(tipo)).toInt();

        return iRetorno;
    }

    public String contadorBilhetePassagem() {
        // Privileged native query returning the counter as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.ContadorBilhetePassagem(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int leituraMemoriaFiscalSerialReducao(String reducaoInicial, String reducaoFinal) {
        // Range bounds as two strings, start first.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(reducaoInicial), new Variant(reducaoFinal)).toInt();

        return iRetorno;
    }

    public int imprimeCardapio() {
        // Method with no arguments; returns the component's code.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a("")).toInt();

        return iRetorno;
    }

    public String numeroOperacoesNaoFiscais() {
        // Privileged native query returning the count as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.NumeroOperacoesNaoFiscais(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    public int configuraTamanhoExtrato(int tamanho) {
        // The size is sent as an integer Variant.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(tamanho)).toInt();

        return iRetorno;
    }

    public int estornoFormasPagamento(String formaOrigem, String formaDestino, String valor) {
        // Source form, target form and amount as three strings.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(formaOrigem), new Variant(formaDestino), new Variant(valor)).toInt();

        return iRetorno;
    }

    public int leituraMemoriaFiscalSerialData(String dataInicial, String dataFinal) {
        // Date range as two strings, start first.
        int iRetorno = Dispatch.call(this.ocxBematech,
                a.a(""), new Variant(dataInicial), new Variant(dataFinal)).toInt();

        return iRetorno;
    }

    public String tempoOperacionalMFD() {
        // Privileged native query returning the time as text.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaString iRetorno = new BemaString();
                Bematech.TempoOperacionalMFD(iRetorno);

                return (iRetorno.getBuffer());
            }

        });
    }

    // Two BemaInteger holders joined by listToJs, ApuracaoISS first and then ArredIss.
    public String flagsVinculacaoIss() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {

            public String run() {
                BemaInteger ApuracaoISS = new BemaInteger();
                BemaInteger ArredIss = new BemaInteger();
                Bematech.FlagsVinculacaoIss(ApuracaoISS, ArredIss);

                List alist = new ArrayList();
                alist.add(ApuracaoISS.getNumber());
                alist.add(ArredIss.getNumber());
                return listToJs(alist);
            }

        });
    }
}
