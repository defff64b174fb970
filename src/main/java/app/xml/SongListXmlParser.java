package app.xml;

/**
 * 我的歌曲XML解析类: the user's own song list comes in the same song elements as the favourite
 * list, so it is read the same way.
 */
public class SongListXmlParser extends SongXmlParser {
}
