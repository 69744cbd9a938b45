// Stand-in for the RxNorm web service's concept group bean (BeanService.RxConceptGroup): the
// related concepts of one term type. Only the members the mapper calls.
package BeanService;

public class RxConceptGroup {

    private final RxConcept[] rxConcept;

    public RxConceptGroup(RxConcept[] rxConcept) {
        this.rxConcept = rxConcept;
    }

    public RxConcept[] getRxConcept() {
        return rxConcept;
    }
}
