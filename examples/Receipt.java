/*
 * Prints a sample receipt: the first argument picks a PrinterSocket, an ESCPos writer fills it
 * with text, a barcode and a QR code, and the socket is closed in every case once sending ends.
 */
import com.dalvitro.sdk.escpos.ESCPos;
import com.dalvitro.sdk.printer.FilePrinter;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

/**
 * Prints a short ESC/POS receipt to a file, or to a raw TCP printer given as host:port.
 */
public class Receipt {

    public static void main(String[] args) throws Exception {
        String target = args.length > 0 ? args[0] : "receipt.prn";
        // A colon after the first character splits host from port, so "printer:9100" gives host
        // "printer" and port 9100; with no colon the argument is a file path.
        int colon = target.lastIndexOf(':');
        PrinterSocket printer = colon > 0
                ? new NetPrinter(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))
                : new FilePrinter(target);
        printer.open(3000);
        try {
            ESCPos escpos = new ESCPos(printer);
            escpos.init().setAlignment(ESCPos.Alignment.CENTER).setBold(true).println("DALVITRO STORE").setBold(false);
            escpos.setAlignment(ESCPos.Alignment.LEFT).println("Coffee        2.50").println("Croissant     1.80");
            escpos.printfln("Total       %6.2f", 4.30);
            escpos.setAlignment(ESCPos.Alignment.CENTER).barcode("0001234", ESCPos.BarcodeType.CODE39, 60, 2);
            escpos.println().qrcode("https://example.com/r/0001234").feed(3).cut();
            // Flushed here, ahead of the close in the finally block.
            escpos.flush();
        } finally {
            printer.close();
        }
        System.out.println("receipt sent to " + printer.name());
    }
}
