// Stand-in for the recognition service's music catalogue: made-up songs, each identified by one
// tone. The stand-in Recognizer records mono 16-bit PCM at SAMPLE_RATE_HZ and matches a clip whose
// energy sits at a song's tone frequency.
package lib.recognition.core

class CatalogueSong(
    val frequencyHz: Double,
    val acrid: String,
    val title: String,
    val artists: List<String>,
    val album: String,
    val label: String,
    val durationMs: Long,
    val releaseDate: String
)

object RecognitionCatalogue {

    const val SAMPLE_RATE_HZ = 8000

    val songs = listOf(
        CatalogueSong(440.0, "stub0000000000000000000000000440", "晨光练习曲", listOf("林小雨"), "第一张专辑", "本地唱片", 215000, "2019-03-08"),
        CatalogueSong(620.0, "stub0000000000000000000000000620", "夜行列车", listOf("陈北"), "站台", "青石音乐", 198000, "2020-07-15"),
        CatalogueSong(830.0, "stub0000000000000000000000000830", "海风信箱", listOf("周遥", "安然"), "蓝色明信片", "潮汐唱片", 243000, "2021-11-02"),
        CatalogueSong(1050.0, "stub0000000000000000000000001050", "Paper Lanterns", listOf("The Quiet Hours"), "Lantern Songs", "Made-Up Records", 187000, "2018-05-20")
    )
}
