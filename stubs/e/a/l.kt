// Stand-in for the RxJava 2 Observable under the name e.a.l (AcrService, RankReportService): the
// alias is erased to io.reactivex.Observable, so Retrofit's RxJava 2 adapter produces it.
package e.a

typealias l<T> = io.reactivex.Observable<T>
