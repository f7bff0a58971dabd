package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Generador de comandos ZPL II.
 *
 */

public class Zpl extends DataOutputStream {

	/**
	 * Shared by all instances and filled lazily by asciiToHex, with one entry per distinct code
	 * seen.
	 */
	private static final HashMap<Integer, String> CACHE_ASCII_HEX = new HashMap<Integer, String>();

	//@formatter:off
	public static enum Font {
		ZERO("0"), 
		A("A"), 
		B("B"), 
		C("C"), 
		D("D"), 
		F("F"), 
		G("G");
		
		public final String value;
		private Font(String value) {
			this.value =value;
		}
	}
		
	public static enum Rotation {
		NORMAL("N"),
		ROTATE_90("R"),
		INVERTED("I"),
		READ_FROM_BOTTOM("B");
		
		public final String value;
		private Rotation(String val) {
			value = val;
		}
	}
	
	
	public static enum Alignment{
		LEFT("L"),
		CENTER("C"),
		RIGHT("R"),
		JUSTIFIED("J");
		
		public final String value;
		Alignment(String val)
		{
			value = val;
		}
	} 
	
	/**
	 * Justificacion del campo en ^FO
	 *
	 */
	public static enum Justification {
		LEFT(0),
		RIGHT(1),
		AUTO(2);
		
		public final int value;
		Justification(int val)
		{
			value = val;
		}
	}
	
	/**
	 * Puntos por pulgada por milimetro
	 *
	 */
	public static enum PPP
	{	
		//dpmm --> dpi / 25.4 

		//                    dpmm                   dpi
		DPI_203(8.0f),  // 8.0                  203.2
		DPI_300(12.0f), //     11.811            300.0
		DPI_600(23.5f); //     23.622            600.0
		

		public float dotByMm;
		
		private PPP(float dpp){
			dotByMm = dpp;
		}
		
	}
	
	/**
	 * ^MM: Establishes how the printer must respond after the label is printed.
	 */
	public enum OperationMode {
		TEAR_OFF("T"),
		REWIND("R"),
		PEEL_OFF_SELECT("P" , true ),
		PEEL_OFF_NOSELECT("P", false),
		CUTTER("C");
		
		/**
		 * prePeelSelect is empty except for the two peel-off modes, so TEAR_OFF emits "^MMT" while
		 * PEEL_OFF_SELECT emits "^MMP,Y".
		 */
		public final String desiredMode, prePeelSelect;

		OperationMode(String desiredMode) {
			this.desiredMode = desiredMode;
			this.prePeelSelect = "";
		}
		OperationMode(String desiredMode, boolean prePeelSelectB) {
            this.desiredMode = desiredMode;
            if (prePeelSelectB){
                prePeelSelect = ",Y";
            }else{
                prePeelSelect = ",N";
            }
        }
	}

	/**
	 * Modos de seguimiento del medio para ^MN.
	 */
	
	public enum TrackingMode {
		CONTINUOUS("N"),
        NO_CONTINUOUS("Y"),
        WEB_SENSING("W"),
        MARK_SENSING("M");
		
		public final String value;
		private TrackingMode(String value)
		{
			this.value = value;
		}
		
	}
	
	public enum PrintOrientation
	{
        NORMAL("N"),
        INVERT("I");
		
		public final String value;
		private PrintOrientation(String value)
		{
			this.value = value;
		}
		
	}
	
	public enum BarcodeTxt {
        NOT("N"),
        YES("Y");
        public String value;
        BarcodeTxt(String value) {
            this.value = value;
        }
    }
    
	public enum QRCodeModel {
		
		_1( 49 ),
		_2( 50 );
		
		public byte value;
		QRCodeModel( int code ) {
			this.value = (byte) code;
		}
	}
	
	/**
	 * nivel de correction
	 * 
	 * H	Alto
	 * Q	Bueno
	 * M	Medio
	 * L	Bajo
	 * 
	 */
	public enum QRErrorCorrectionLevel {
		
		H( "H" ),
		Q( "Q" ),
		M ("M" ),
		L("L");
		
		public final String value;
		private QRErrorCorrectionLevel(String value) {
			this.value = value;
		}
	}
	
	//@formatter:on

	private int sumX = 0;

	private int sumY = 0;

	/**
	 * Formatea cada campo ^FD en hexadecimal con ^FH
	 */
	public boolean autoFormatHex = true;

	public Zpl(OutputStream output) {
		super(output);
	}

	private void newLine() throws IOException {
		write("\r\n".getBytes());
	}

	/**
	 * Command text is encoded as UTF-8, and every command ends with CRLF.
	 */
	public void writeLine(String cmd) throws IOException {
		write(cmd.getBytes("UTF-8"));
		newLine();
	}

	public void start() throws IOException {
		// write the start format command
		writeLine("^XA");
	}

	/**
	 * ^XZ is followed by an extra CRLF, so each format ends with a blank line.
	 */
	public void end() throws IOException {
		// write the end format command
		writeLine("^XZ");
		newLine();
	}

	public void setHeightDots(int len) throws IOException {
		writeLine("^LL" + len);
	}

	public void setWidthDots(int len) throws IOException {
		writeLine("^PW" + len);
	}

	public void setSize(int widthDots, int heightDots) throws IOException {
		setWidthDots(widthDots);
		setHeightDots(heightDots);
	}

	/**
	 * Millimetres are converted with dpi / 25.4 and truncated. For example, 50 mm at 203 dpi is
	 * 399.6, sent as 399 dots.
	 */
	public void setSizeMM(float width, float height, int dpi) throws IOException {
		int widthDots = (int) (dpi * (width / 25.4f));
		int heightDots = (int) (dpi * (height / 25.4f));
		setSize(widthDots, heightDots);
	}

	/**
	 * Assumes 203 dpi.
	 */
	public void setSizeMM(float width, float height) throws IOException {
		setSizeMM(width, height, 203);
	}

	public void setOperationMode(OperationMode mode) throws IOException {
		writeLine("^MM" + mode.desiredMode + mode.prePeelSelect);
	}

	/**
	 * Imprime la etiqueta sin reflejar (^PMN)
	 * 
	 * @throws IOException
	 */
	public void printImageOfLabelOff() throws IOException {
		writeLine("^PMN");
	}

	/**
	 * Reflejar el label
	 * 
	 * @throws IOException
	 */
	public void printImageOfLabelOn() throws IOException {

		writeLine("^PMY");

	}

	/**
	 * ^LH:Defina las coordenadas de inicio de la etiqueta. Las
	 * coordenadas especificadas son la posicion del origen de la etiqueta x, y.
	 * La posicion inicial es el origen de la etiqueta relativa al origen del
	 * formato. Especifica la esquina superior izquierda del area de impresion
	 * actual.
	 * 
	 */
	public void setLabelHome(int x, int y) throws IOException {
		writeLine("^LH" + x + "," + y);
	}

	/**
	 * ^LT: Desplaza hacia arriba o hacia abajo el comienzo de la impresion en
	 * la etiqueta.
	 */
	public void setLabeTop(int x) throws IOException {
		writeLine("^LT" + x);
	}

	public void setLabeShift(int x) throws IOException {
		writeLine("^LS" + x);
	}

	public void setPrintOrientation(PrintOrientation po) throws IOException {
		writeLine("^PO" + po.value);
	}

	public void _rotation(Rotation rotation) throws IOException {
		writeLine("^AD" + rotation.value);
	}

	/**
	 * Establecer modo de impresion
	 * 
	 * @param mode
	 * @param dots
	 * @throws IOException
	 */
	public void setTrackingMode(TrackingMode mode, Integer dots) throws IOException {
		// ^MN<modo>[,<puntos>]; los puntos no se envian en modo continuo
		final StringBuilder sb = new StringBuilder();

		sb.append( "^MN" ).append( mode.value );
		// The dot count is left out when it is null, and always left out in continuous mode.
		// (NO_CONTINUOUS, 24) gives "^MNY,24", but (CONTINUOUS, 24) gives "^MNN".
		if (dots != null && mode != TrackingMode.CONTINUOUS) {
			sb.append( "," ).append( dots );
		}
		writeLine( sb.toString() );

	}

	public void setTrackingMode(TrackingMode mode) throws IOException {
		setTrackingMode( mode, null );
	}

	public void setGap(int dots) throws IOException {

		setTrackingMode( TrackingMode.NO_CONTINUOUS, dots );

	}

	/**
	 * 3 mm at 203 dpi is 23.98, truncated to a 23-dot gap.
	 */
	public void setGapMM(float m, int dpi) throws IOException {
		setGap( (int) (dpi * (m / 25.4f)) );
	}

	public void setGapMM(float m) throws IOException {
		setGapMM( m, 203 );
	}

	public void setContinuous() throws IOException {

		setTrackingMode( TrackingMode.CONTINUOUS );

	}

	public void font(Font font, int size) throws IOException {
		// ^CF<fuente>,<altura>
		writeLine( "^CF" + font.value + "," + size );
	}

	public void font(Font font, int h, int w) throws IOException {
		writeLine( "^CF" + font.value + "," + h + "," + w );
	}

	/**
	 * Every ^FO in this class goes through x() and y(), so the offsets set by setSumX and setSumY
	 * shift all fields.
	 */
	public void text(int x, int y, Font font, int fontH, int fontW, String text, Justification justification) throws IOException {
		/**
		 * @brief  Field Origin ^FO
		 * @syntax ^FOx,y,z
		 * @param1 <x> es la posicion horizontal en puntos del campo de datos.
		 * @param2 <y> es la posicion vertical en puntos de campo de datos.
		 * @param3 <z> es la justificacion para el campo de datos
		 *         0 = Izquierda
		 *         1 = Derecha
		 *         2 = Automatica
		 * @example ^FO100,200,0
		 *
		 */
		writeLine( "^FO" + x(x) + "," + y(y) + "," + justification.value );
		// The font is always sent with rotation N here.
		this.writeLine( "^A" + font.value + "N," + fontH + "," + fontW );
		this.writeLine( fieldData( text ) );
	}

	public void text(int x, int y, Font font, int fontH, int fontW, String text) throws IOException {
		this.writeLine( "^FO" + x(x) + "," + y(y) );
		this.writeLine( "^A" + font.value + "N," + fontH + "," + fontW );
		this.writeLine( fieldData( text ) );
	}

	public void text(int x, int y, String text) throws IOException {
		this.writeLine( "^FO" + x(x) + "," + y(y) );
		this.writeLine( fieldData( text ) );
	}

	/**
	 * The font goes out as a separate ^CF line before the field rather than as ^A on the field
	 * itself.
	 */
	public void text(int x, int y, Font font, int fontSize, String text) throws IOException {
		font( font, fontSize );
		text( x, y, text );
	}

	public void textBlock(int x, int y, Font font, int fontH, int fontW, String text, int width, int numLines, Alignment textJustification) throws IOException {
		//@formatter:off
		/**
		 * Bloque de campo:
		 * ^FB<ancho>, <numero max. lineas>, <espacio de la linea>,
		 *     <justificacion>, <sangria de cada linea>
		 */
		//@formatter:on

		writeLine( "^FO" + x(x) + "," + y(y) );
		this.writeLine( "^A" + font.value + "N," + fontH + "," + fontW );
		// Line spacing is fixed at 1 and indent at 0; only width, line count and alignment vary.
		this.writeLine( "^FB" + width + "," + numLines + ",1," + textJustification.value + ",0" );
		this.writeLine( fieldData( text ) );

	}

	/**
	 * r is a float, so a ratio of 3 is written as "3.0", as in "^BY2,3.0,10".
	 */
	public void barcodeFieldDefault(int w, float r, int h) throws IOException {
		/*
		 * @syntax ^BYw,r,h
		 * @param1 <w> Modulo de ancho
		 * @param2 <r> es la relacion entre el ancho y estrecho
		 * @param3 <h> es la altura de codigo de barras         	
		 *
		 */
		this.writeLine( "^BY" + w + "," + r + "," + h );
	}

	public void barcode39(int x, int y, int moduleWidth, int wideBarRatio, int barCodeHeight, String data) throws IOException {
		this.writeLine( "^FO" + x(x) + "," + y(y) );
		this.writeLine( "^BY" + moduleWidth + "," + wideBarRatio + "," + barCodeHeight );
		this.writeLine( "^B3" );
		this.writeLine( fieldData( data ) );
	}

	/**
	 * Only the module width is sent in ^BY; the bar height goes in the ^BC line.
	 */
	public void barcode128(int x, int y, int height, BarcodeTxt barcodeTxt, Rotation rotation, int width, String data) throws IOException {
		this.writeLine( "^FO" + x(x) + "," + y(y) );
		// ancho del modulo
		this.writeLine( "^BY" + width );

		// orientacion, altura e impresion del texto
		this.writeLine( "^BC" + rotation.value + "," + height + "," + barcodeTxt.value + ",N,N" );

		this.writeLine( fieldData( data ) );
	}

	/**
	 * QR Code (^BQ)
	 */
	public void qrcode(int x, int y, QRCodeModel model, int size, QRErrorCorrectionLevel ecl, String data, String characterMode) throws IOException {
		/*
		 * ^BQa,b,c,d,e
		 */

		this.writeLine( "^FO" + x(x) + "," + y(y) + "^BQN," + (char) model.value + "," + size );

		// Only the data is hex-escaped. The error level, character mode and comma stay literal, so
		// M, "A" and "x-1" give "^FH\^FDMA,x\2D1^FS".
		if (this.autoFormatHex) {
			// nivel de correccion y modo de caracteres antes de los datos
			this.writeLine( "^FH\\^FD" + ecl.value + characterMode + "," + this.formatField( data ) + "^FS" );
		}
		else {
			this.writeLine( "^FD" + ecl.value + characterMode + "," + data + "^FS" );
		}

	}

	public void qrcode(int x, int y, QRCodeModel model, int size, QRErrorCorrectionLevel ecl, String data) throws IOException {
		qrcode( x, y, model, size, ecl, data, "A" );
	}

	public void qrcode(int x, int y, String data) throws IOException {
		qrcode( x, y, QRCodeModel._2, 4, QRErrorCorrectionLevel.M, data );
	}

	/**
	 * Devuelve representación hexadecimal de un carácter ASCII (256).
	 *
	 */
	public static String asciiToHex(int ascii) {
		// Codes above 0xFF give more than two digits: 10 gives "0A", but 0x20AC gives "20AC".
		String hex = CACHE_ASCII_HEX.get( ascii );
		if (hex == null) {
			hex = String.format( "%02X", ascii );
			CACHE_ASCII_HEX.put( ascii, hex );
		}
		return hex;
	}

	/**
	 * Formateo de campo para ^FH ^FD: todo lo que no sea letra, digito o
	 * espacio se escribe como \XX
	 *
	 */
	public String formatField(CharSequence chars) {
		// Letters and digits are tested with Character, so non-ASCII letters such as accented ones
		// pass through unescaped. They are then sent as UTF-8 bytes by writeLine.
		StringBuilder sb = new StringBuilder( chars.length() );
		for (int i = 0; i < chars.length(); i++) {
			final char character = chars.charAt( i );
			if (Character.isLetter( character ) || Character.isDigit( character ) || character == ' ') {
				sb.append( character );
			}
			else {
				// Each UTF-8 byte is escaped on its own, as ^FH takes two hex digits.
				for (byte b : String.valueOf( character ).getBytes( StandardCharsets.UTF_8 )) {
					sb.append( '\\' ).append( asciiToHex( b & 0xFF ) );
				}
			}
		}
		return sb.toString();
	}

	// //////////////
	//	PRIVATES //
	// ////////////

	private String fieldData(String data) {

		// ^FH\ indica que los datos del ^FD contienen valores hex precedidos por '\'
		String cmd;

		// For example, "A-1" becomes "^FH\^FDA\2D1^FS". With autoFormatHex off, the text is copied
		// unchanged.
		if (this.autoFormatHex) {
			cmd = "^FH\\^FD" + formatField( data ) + "^FS";
		}
		else {
			cmd = "^FD" + data + "^FS";
		}
		return cmd;

	}

	/**
	 * Dibuja un rectangulo
	 *
	 * @param x
	 *            cordenada x
	 * @param y
	 *            cordenada y
	 * @param w
	 *            ancho
	 * @param h
	 *            altura
	 */
	public void rectangle(int x, int y, int w, int h, int line) throws IOException {

		this.writeLine( "^FO" + x(x) + "," + y(y) );

		// ^GBw,h,t: caja grafica
		final StringBuilder cmd = new StringBuilder();
		// ^GB takes width, height and line thickness, and the field is closed here with ^FS.
		cmd.append( "^GB" ).append( w ).append( "," ).append( h ).append( "," ).append( line ).append( "^FS" );
		this.writeLine( cmd.toString() );
	}

	/**
	 * Drawn as a box of height 1 with the given line thickness.
	 */
	public void bar(int x, int y, int w, int line) throws IOException {
		rectangle( x, y, w, 1, line );
	}

	// //////////////////////////////////////
	//	IMAGENES  //
	// //////////////////////////////////////

	/**
	 * Escribe el codigo ZPL de la imagen dentro del formato actual.
	 *
	 */
	public void image(ZplGraphics graphics) throws IOException {
		String zpl = graphics.getZplCode( true );
		this.write( zpl.getBytes() );
		PrinterSocket.delay(100L);
	}

	/**
	 * For example, 3 copies gives "^PQ3,0,1,Y".
	 */
	public void copys(int cantidad) throws IOException {
		// ^PQ: cantidad de copias
		this.writeLine("^PQ" + cantidad +",0,1,Y");
	}

	
	public void setSumX(int x) {
		this.sumX = x;
	}

	public void setSumY(int y) {
		this.sumY = y;
	}

	/**
	 * Adds the offset from setSumX; y() does the same with setSumY. Both start at 0.
	 */
	protected int x(int val) {
		return sumX + val;
	}

	protected int y(int val) {
		return sumY + val;
	}

	/**
	 * ^CI28: codificacion UTF-8
	 */
	public void utf8() throws IOException {
        this.writeLine("^CI28");
	}

	// ///////////////////////
	//	ESTATICOS HELPERS  //
	// ///////////////////////

	/**
	 * Quita espacios y saltos de linea de un parametro ZPL2
	 *
	 * @param param
	 * @return param ZPL2 format
	 */
	public static String cleanParam(String param) {
		// A null param becomes "". All spaces are removed, not only leading and trailing ones.
		param = param == null ? "" : param.trim();
		return param.replace( " ", "" ).replace( "\n", "" ).replace( "\r", "");
	}

	/**
	 * Every CR is dropped first and then each LF becomes CRLF. So "a\r\nb" and "a\nb" both become
	 * "a\r\nb", and a lone CR disappears.
	 */
	public static String crlf(String origin) {
		return origin.replace( "\r", "" ).replace( "\n", "\r\n" );
	}

	/**
	 * Splits on commas into at most limit entries, and the last entry keeps the rest with its
	 * commas. ("a,b,c", 2) gives ["a", "b,c"], and ("a,b", 3) gives ["a", "b", null]. Unused slots
	 * stay null, and a trailing comma adds no empty entry.
	 */
	public static String[] paramsOf(String command, int limit) {

		String[] r = new String[limit];
		int i, start = 0, index = 0;

		for (i = 0; i < command.length(); i++) {
			char c = command.charAt( i );

			// A comma or the final character closes a parameter.
			if (c == ',' || i == command.length() - 1) {

				if (index >= limit - 1) {
					r[index] = command.substring( start );
					return r;
				}

				// the last parameter keeps its final character
				r[index] = c == ',' ? command.substring( start, i ) : command.substring( start );
				start = i + 1;
				index++;
			}
		}

		return r;

	}


}
