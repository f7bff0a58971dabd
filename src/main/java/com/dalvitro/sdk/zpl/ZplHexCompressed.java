package com.dalvitro.sdk.zpl;

/**
 * Compresion y descompresion de datos hexadecimales de imagenes ZPL.
 *
 */
public class ZplHexCompressed {

    /**
     * Parallel to charVal, where the same index pairs a count with its letter. Only counts 1 to 19
     * and multiples of 20 up to 380 have a letter.
     */
    private static final int[] intVal = {380, 360, 340, 320, 300, 280, 260, 240, 220, 200,// 10
            180, 160, 140, 120, 100, 80, 60, 40, 20, 19,// 20
            18, 17, 16, 15, 14, 13, 12, 11, 10, 9,// 30
            8, 7, 6, 5, 4, 3, 2, 1};

    private static final char[] charVal = {'y', 'x', 'w', 'v', 'u', 't', 's', 'r', 'q', 'p',
            'o', 'n', 'm', 'l', 'k', 'j', 'i', 'h', 'g', 'Y',
            'X', 'W', 'V', 'U', 'T', 'S', 'R', 'Q', 'P', 'O',
            'N', 'M', 'L', 'K', 'J', 'I', 'H', 'G'};

    /**
     * Returns 0 for any character that is not a count letter, which unCompress uses to tell counts
     * from data.
     */
    public static int intVal(char ascii) {
        for (int i = 0; i < charVal.length; i++)
            if (charVal[i] == ascii)
                return intVal[i];
        return 0;
    }

    /**
     * Returns char 0 when the count has no letter.
     */
    public static char charVal(int count) {
        for (int i = 0; i < intVal.length; i++)
            if (intVal[i] == count)
                return charVal[i];
        return 0;
    }

    /**
     * Comprime cada linea (terminada en '\n') sustituyendo las repeticiones de
     * un caracter por su contador mapeado en
     * [y,x,w,v,u,t,s,r,q,p,o,n,m,l,k,j,i,h,g,Y,X,W,V,U,T,S,R,Q,P,O,N,M,L,K,J,I,H,G].
     * Una linea completa de '0' se escribe como ',', una de 'F' como '!' y una
     * linea igual a la anterior como ':'.
     *
     */
    public static String compress(int widthBytes, String rasterBytesHex) {


        // Every line must end with '\n', since characters after the last '\n' are never emitted.
        // Input must also hold at least one character, because charAt(0) is read unconditionally.
        final StringBuilder sb = new StringBuilder();
        final int maxlinea = widthBytes * 2;
        final StringBuilder sbLinea = new StringBuilder();
        String previousLine = null;
        int counter = 1;
        char runChar = rasterBytesHex.charAt(0);
        boolean firstChar = false;
        for (int i = 1; i < rasterBytesHex.length(); i++) {
            if (firstChar) {
                runChar = rasterBytesHex.charAt(i);
                firstChar = false;
            } else {

                if (rasterBytesHex.charAt(i) == '\n') {
                    // counter is reset at each '\n', so reaching maxlinea means the whole line is
                    // one character.
                    if (counter >= maxlinea && runChar == '0') {
                        sbLinea.append(",");
                    } else if (counter >= maxlinea && runChar == 'F') {
                        sbLinea.append("!");
                    } else {
                        appendRun(sbLinea, counter, runChar);
                    }
                    counter = 1;
                    // The first character of the next line starts a new run without being compared
                    // with runChar.
                    firstChar = true;

                    final String linea = sbLinea.toString();
                    // The comparison uses the encoded previous line, which is updated even after
                    // ':'. Three equal lines therefore give the line followed by "::".
                    if (linea.equals(previousLine)) {
                        sb.append(":");
                    } else {
                        sb.append(linea);
                    }

                    previousLine = linea;
                    sbLinea.setLength(0);

                } else if (runChar == rasterBytesHex.charAt(i)) {
                    counter++;
                } else {
                    appendRun(sbLinea, counter, runChar);
                    counter = 1;
                    runChar = rasterBytesHex.charAt(i);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Appends a run of counter times runChar as its count letters and the character.
     */
    static void appendRun(StringBuilder sbLinea, int counter, char runChar) {
        if (counter > 20) {
            // Runs over 20 are split into a multiple of 20 plus a remainder, so 45 'F' gives
            // "hKF". The largest letter stands for 380, so a longer run starts with as many of it
            // as needed.
            for (; counter >= 400; counter -= 380) {
                sbLinea.append(charVal(380));
            }
            int multi20 = (counter / 20) * 20;
            sbLinea.append(charVal(multi20));
            int resto20 = counter % 20;
            if (resto20 != 0) {
                sbLinea.append(charVal(resto20));
            }
            sbLinea.append(runChar);
        } else {
            sbLinea.append(charVal(counter)).append(runChar);
        }
    }

    /**
     * Output lines are separated by '\n', and each holds widthBytes * 2 hex characters.
     */
    public static CharSequence unCompress(int widthBytes, String hexRasterBytesCompress) {

        final StringBuilder out = new StringBuilder();

        final int maxlinea = widthBytes * 2;
        final StringBuilder sbLine = new StringBuilder(maxlinea);
        String previousLine = null;
        boolean writeLine = false;
        int runLength = 0, letterCount;
        char c;
        for (int i = 0; i < hexRasterBytesCompress.length(); i++) {
            c = hexRasterBytesCompress.charAt(i);
            letterCount = intVal(c);

            // Consecutive count letters add up, so "hK" means 45.
            if (letterCount > 0) {
                // sumar todos los letterCount
                runLength += letterCount;

            } else {

                if (c == ',') {
                    // ',' and '!' fill only the rest of the current line, so data already on that
                    // line is kept.
                    for (int r = sbLine.length(); r < maxlinea; r++) {
                        sbLine.append('0');
                    }
                    writeLine = true;

                } else if (c == '!') {
                    for (int r = sbLine.length(); r < maxlinea; r++) {
                        sbLine.append('F');
                    }
                    writeLine = true;

                } else if (c == ':') {
                    // ':' repeats the last finished line.
                    out.append(previousLine).append('\n');
                } else {
                    // repetir el caracter hex tantas veces como indique el contador
                    if (runLength == 0) {
                        // A data character with no count before it stands for one.
                        runLength = 1;
                    }
                    int repeat = 1;
                    while (repeat <= runLength) {
                        sbLine.append(c);
                        // A run that reaches the line width closes the line and continues on the
                        // next one.
                        if (sbLine.length() >= maxlinea) {
                            String linea = sbLine.toString();
                            sbLine.setLength(0);
                            out.append(linea).append('\n');
                            previousLine = linea;

                        }
                        repeat++;
                    }
                }

                if (writeLine) {
                    String linea = sbLine.toString();
                    sbLine.setLength(0);
                    out.append(linea).append('\n');
                    previousLine = linea;
                    writeLine = false;
                }
                // Every non-count character resets the count, including ',', '!' and ':'.
                runLength = 0;
            }
        }
        return out;
    }

}
