package app.audio.volume

fun interface TripleStringConsumer:(text: String, atText:String,atUids:String) -> Unit {

}
