// Stand-in for the RxNorm web service's concept bean (BeanService.RxConcept): one RxNorm concept,
// its RXCUI, term type (TTY) and name (STR). Only the members the mapper calls.
package BeanService;

public class RxConcept {

    private final String rxcui;
    private final String tty;
    private final String str;

    public RxConcept(String rxcui, String tty, String str) {
        this.rxcui = rxcui;
        this.tty = tty;
        this.str = str;
    }

    public String getRXCUI() {
        return rxcui;
    }

    public String getTTY() {
        return tty;
    }

    public String getSTR() {
        return str;
    }
}
