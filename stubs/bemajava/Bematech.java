/* Stand-in for the driver of a fiscal printer (a device, not rebuilt). No printer is attached: every call leaves its out-parameters empty and answers SEM_IMPRESSORA, a failure return code. */
package bemajava;

public class Bematech {

	/** Return code of every call: no printer answered. */
	public static final int SEM_IMPRESSORA = 0;

	private Bematech() {
	}

	public static int Acrescimos(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int Cancelamentos(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int CGC_IE(BemaString retorno1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int ClicheProprietario(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int CNPJMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ComprovantesNaoFiscaisNaoEmitidosMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadorBilhetePassagem(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadorComprovantesCreditoMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadorCupomFiscalMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadoresTotalizadoresNaoFiscais(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadoresTotalizadoresNaoFiscaisMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadorFitaDetalheMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadorOperacoesNaoFiscaisCanceladasMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ContadorRelatoriosGerenciaisMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int DadosUltimaReducao(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int DadosUltimaReducaoMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int DataHoraImpressora(BemaString retorno1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int DataHoraReducao(BemaString retorno1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int DataHoraUltimoDocumentoMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int DataMovimento(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int DataMovimentoUltimaReducaoMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int Descontos(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int FlagsFiscais(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int FlagsVinculacaoIss(BemaInteger retorno1, BemaInteger retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int GrandeTotal(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int GrandeTotalUltimaReducaoMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int InicioFimCOOsMFD(BemaString retorno1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int InicioFimGTsMFD(BemaString retorno1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int InscricaoEstadualMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int InscricaoMunicipalMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int LeituraChequeMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int MarcaModeloTipoImpressoraMFD(BemaString retorno1, BemaString retorno2, BemaString retorno3) {
		return SEM_IMPRESSORA;
	}

	public static int MinutosEmitindoDocumentosFiscaisMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int MinutosImprimindo(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int MinutosLigada(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int MonitoramentoPapel(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroCaixa(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroCupom(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroCuponsCancelados(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroIntervencoes(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroLoja(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroOperacoesNaoFiscais(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroReducoes(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroSerieCriptografado(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroSerieDescriptografado(String parametro1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroSerieMemoriaMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroSerieMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int NumeroSubstituicoesProprietario(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int PercentualLivreMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ReducoesRestantesMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int RetornoAliquotas(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int RetornoImpressora(BemaInteger retorno1, BemaInteger retorno2, BemaInteger retorno3) {
		return SEM_IMPRESSORA;
	}

	public static int RetornoImpressoraMFD(BemaInteger retorno1, BemaInteger retorno2, BemaInteger retorno3, BemaInteger retorno4) {
		return SEM_IMPRESSORA;
	}

	public static int SimboloMoeda(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int StatusEstendidoMFD(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int SubTotal(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int SubTotalComprovanteNaoFiscalMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int TamanhoTotalMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int TempoOperacionalMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int TempoRestanteComprovanteMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int TotalIcmsCupom(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int TotalLivreMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int UFProprietarioMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int UltimoItemVendido(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ValorFormaPagamento(String parametro1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int ValorFormaPagamentoMFD(String parametro1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int ValorPagoUltimoCupom(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int ValorTotalizadorNaoFiscal(String parametro1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int ValorTotalizadorNaoFiscalMFD(String parametro1, BemaString retorno2) {
		return SEM_IMPRESSORA;
	}

	public static int VendaBruta(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaAliquotasISS(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaCancelamentoCupom2HorasMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaDepartamentos(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaEpromConectada(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaEstadoImpressora(BemaInteger retorno1, BemaInteger retorno2, BemaInteger retorno3) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaEstadoImpressoraMFD(BemaInteger retorno1, BemaInteger retorno2, BemaInteger retorno3, BemaInteger retorno4) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaFlagCorteMFD(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaFormasPagamento(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaFormasPagamentoMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaIndiceAliquotasIss(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaModoOperacao(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaRecebimentoNaoFiscal(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaRecebimentoNaoFiscalMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaReducaoZAutomatica(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaRelatorioGerencialMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaSensorPoucoPapelMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaStatusCheque(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaTipoImpressora(BemaInteger retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaTotalizadoresNaoFiscais(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaTotalizadoresNaoFiscaisMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaTotalizadoresParciais(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaTotalizadoresParciaisMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VerificaTruncamento(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VersaoFirmware(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

	public static int VersaoFirmwareMFD(BemaString retorno1) {
		return SEM_IMPRESSORA;
	}

}
