package app.dialog2;

/**
 * Callbacks come from MagicDialog on the main thread, in response to user actions on its controls.
 */
public interface MagicDialogListener {
	
	/**
	 * Métodos para serem chamados quando o valor
	 * é modificado numa das barras de progresso.
	 * 
	 * 1: volume do acompanhamento (mp3);
	 * 2: volume da voz gravada;
	 * 3: efeito mágico;
	 * 4: tom.
	 * 
	 * @param val valor da barra
	 * @param ch barra modificada
	 */
	public void onSeekChanged(int val, int ch);
	
	/**
	 * Métodos para serem chamados quando o usuario 
	 * para de mexer em uma das barras de progresso.
	 *
	 */
	public void onTrackingStop();

	/**
	 * Método para ser chamado quando se muda a opção do fone de ouvido.
	 * 
	 * @param on 1 ligado, 0 desligado
	 */
	public void onErSetChanged(int on);
	
	/**
	 * Método para ser chamado quando se escolhe uma opção do seletor de volume Huawei.
	 * 
	 * @param id 1 para a primeira opção, 0 para a segunda
	 */
	public void onHuaweiSwitched(int id);
}
