package com.zalvira.music.sdk.database.entity;

import j.c.g_2;
import j.c.l_2;

/**
 * Builds the binary model for the nine entities in this package and registers their property
 * classes. Every id/uid pair here must agree with the matching generated _ class, such as SmbFav_.
 */
public class MyObjectBox {

    /**
     * Entity builders run in alphabetical order. Each one closes with c() before the next starts,
     * and modelBuilder.a() produces the bytes only after all nine have run.
     */
    private static byte[] getModel() {
        l_2 modelBuilder = new l_2();
        // This pair repeats MetaFileModel's entity pair (10, the highest entity id of the nine).
        // An entity added with a higher id means this pair must follow it.
        modelBuilder.d(10, 5068759465238529345L);
        // This pair repeats the index pair on MetaFileModel.filePath (9), the highest index id
        // used below.
        modelBuilder.e(9, 2657902147226800769L);
        modelBuilder.f(0, 0L);

        buildEntityAlbumArtistConfigModel(modelBuilder);
        buildEntityAlbumConfigModel(modelBuilder);
        buildEntityArtistConfigModel(modelBuilder);
        buildEntityAudioModel(modelBuilder);
        buildEntityBaseModel(modelBuilder);
        buildEntityCueFile(modelBuilder);
        buildEntityMetaFileModel(modelBuilder);
        buildEntityMetaMediaInfo(modelBuilder);
        buildEntitySmbFav(modelBuilder);

        return modelBuilder.a();
    }

    /**
     * Properties 1 to 7 are the BaseModel fields, identical in name and type in every entity, and
     * entity-specific properties start at 8. The second argument of g follows the Java type: 6 for
     * long, 1 for boolean and 9 for String, as SmbFav_ shows.
     */
    private static void buildEntityAlbumArtistConfigModel(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("AlbumArtistConfigModel");
        // The f pair always repeats the id and uid of the highest-numbered property, here
        // coverAudioPath (9).
        entityBuilder.e(8, 4108401074931609455L).f(9, 3446075198450193390L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 4030914824826361213L).c(1);
        entityBuilder.g("enable", 1).d(2, 5144834789556235852L).c(4);
        entityBuilder.g("remark", 9).d(3, 7272561752183358335L);
        entityBuilder.g("created_at", 6).d(4, 6808192381986039005L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 3785653522726160932L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 8534647735672569186L).c(4);
        entityBuilder.g("create_by", 6).d(7, 7754418289319651709L).c(4);
        // name is the only property here with an e pair. Its index id 7 is not reused by any other
        // entity.
        entityBuilder.g("name", 9).d(8, 2625257863764922737L).c(2048).e(7, 4839968400814197516L);
        entityBuilder.g("coverAudioPath", 9).d(9, 3446075198450193390L);
        entityBuilder.c();
    }

    private static void buildEntityAlbumConfigModel(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("AlbumConfigModel");
        entityBuilder.e(7, 5658060944685410862L).f(9, 1623047362738407394L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 8615280498427910883L).c(1);
        entityBuilder.g("enable", 1).d(2, 2475441203471140026L).c(4);
        entityBuilder.g("remark", 9).d(3, 4601077708239238100L);
        entityBuilder.g("created_at", 6).d(4, 5878436605962968099L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 1083708189306079007L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 4528502524919982870L).c(4);
        entityBuilder.g("create_by", 6).d(7, 2233157653414130195L).c(4);
        entityBuilder.g("name", 9).d(8, 6274735988364251961L).c(2048).e(6, 3250415606909764225L);
        entityBuilder.g("coverAudioPath", 9).d(9, 1623047362738407394L);
        entityBuilder.c();
    }

    private static void buildEntityArtistConfigModel(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("ArtistConfigModel");
        entityBuilder.e(9, 5526593821312131150L).f(9, 4097640642878984249L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 3392213961831199421L).c(1);
        entityBuilder.g("enable", 1).d(2, 8246167445825724618L).c(4);
        entityBuilder.g("remark", 9).d(3, 2168100156840635814L);
        entityBuilder.g("created_at", 6).d(4, 570826562334149941L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 7001832446839484798L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 6911132015290442999L).c(4);
        entityBuilder.g("create_by", 6).d(7, 2685160178298008606L).c(4);
        entityBuilder.g("name", 9).d(8, 6835428577173514767L).c(2048).e(8, 6161081315068081818L);
        entityBuilder.g("coverAudioPath", 9).d(9, 4097640642878984249L);
        entityBuilder.c();
    }

    /**
     * AudioModel keys on uri instead of name and has four properties of its own, so its highest
     * property id is 11.
     */
    private static void buildEntityAudioModel(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("AudioModel");
        entityBuilder.e(6, 20941843076903214L).f(11, 2611191501717234202L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 5036146595752631646L).c(1);
        entityBuilder.g("enable", 1).d(2, 5908314235965090594L).c(4);
        entityBuilder.g("remark", 9).d(3, 1625452140928276496L);
        entityBuilder.g("created_at", 6).d(4, 5958267408229572446L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 8984560613122055255L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 7084300410157824551L).c(4);
        entityBuilder.g("create_by", 6).d(7, 2145548773698210992L).c(4);
        entityBuilder.g("uri", 9).d(8, 1964298698396350027L).c(2048).e(5, 4283874593647730308L);
        entityBuilder.g("lrcEncoding", 9).d(9, 3103182102527191472L);
        entityBuilder.g("lrcUri", 9).d(10, 5634281373818458572L);
        entityBuilder.g("metaEncoding", 9).d(11, 2611191501717234202L);
        entityBuilder.c();
    }

    /**
     * BaseModel has only the seven shared properties, so its f pair repeats create_by (7).
     */
    private static void buildEntityBaseModel(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("BaseModel");
        entityBuilder.e(2, 1656827082023416930L).f(7, 8439366383685455027L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 8442404739945669405L).c(1);
        entityBuilder.g("enable", 1).d(2, 6722285644326527632L).c(4);
        entityBuilder.g("remark", 9).d(3, 8811306342059804128L);
        entityBuilder.g("created_at", 6).d(4, 4865523248699035189L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 6613714797569615602L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 7324608302055925688L).c(4);
        entityBuilder.g("create_by", 6).d(7, 8439366383685455027L).c(4);
        entityBuilder.c();
    }

    private static void buildEntityCueFile(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("CueFile");
        entityBuilder.e(4, 140593338212322318L).f(9, 7031620080280878368L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 929070542748911830L).c(1);
        entityBuilder.g("enable", 1).d(2, 2818946708140761807L).c(4);
        entityBuilder.g("remark", 9).d(3, 5512486610930438961L);
        entityBuilder.g("created_at", 6).d(4, 7196374922250460780L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 8531727027189126897L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 5061238536101265020L).c(4);
        entityBuilder.g("create_by", 6).d(7, 8394349388190771515L).c(4);
        // path uses 2080 where the config models' key strings use 2048, a difference of 32.
        // SmbFav.name and MetaMediaInfo.uri use 2080 as well.
        entityBuilder.g("path", 9).d(8, 2874072777477362141L).c(2080).e(3, 2658526103078913891L);
        entityBuilder.g("expired_at", 6).d(9, 7031620080280878368L).c(4);
        entityBuilder.c();
    }

    private static void buildEntityMetaFileModel(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("MetaFileModel");
        entityBuilder.e(10, 5068759465238529345L).f(8, 6337828659440058513L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 5814950192391511386L).c(1);
        entityBuilder.g("enable", 1).d(2, 3186409198080640392L).c(4);
        entityBuilder.g("remark", 9).d(3, 6362437832985848119L);
        entityBuilder.g("created_at", 6).d(4, 1900162290555102612L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 1352107324184090269L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 1859941568744842259L).c(4);
        entityBuilder.g("create_by", 6).d(7, 6680804547972696824L).c(4);
        entityBuilder.g("filePath", 9).d(8, 6337828659440058513L).c(2048).e(9, 2657902147226800769L);
        entityBuilder.c();
    }

    private static void buildEntityMetaMediaInfo(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("MetaMediaInfo");
        entityBuilder.e(1, 8532661957015287652L).f(34, 1567494277456411059L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 4979673482313260295L).c(1);
        entityBuilder.g("enable", 1).d(2, 2419613328784600035L).c(4);
        entityBuilder.g("remark", 9).d(3, 8148142829352113331L);
        entityBuilder.g("created_at", 6).d(4, 175524562427674284L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 1804442401552365137L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 5117189562427546980L).c(4);
        entityBuilder.g("create_by", 6).d(7, 8434050124108394031L).c(4);
        // uri has id 33 although it is built before name (8). The id, not the build position,
        // identifies a property.
        entityBuilder.g("uri", 9).d(33, 4205132291950833016L).c(2080).e(1, 2627503913211248963L);
        entityBuilder.g("name", 9).d(8, 8006341442374025929L);
        entityBuilder.g("startLocationMilli", 6).d(9, 1601169632946153430L).c(4);
        entityBuilder.g("length", 6).d(10, 8872427178935082422L).c(4);
        entityBuilder.g("size", 6).d(11, 579873478579427616L).c(4);
        entityBuilder.g("comment", 9).d(12, 2010059112999549285L);
        entityBuilder.g("album", 9).d(13, 8937891163667281957L);
        entityBuilder.g("artist", 9).d(14, 7092192893153312722L);
        entityBuilder.g("style", 9).d(15, 7467286484822964214L);
        entityBuilder.g("year", 9).d(16, 3504808446244921504L);
        entityBuilder.g("bitRate", 6).d(17, 3743348287888280006L).c(4);
        entityBuilder.g("sampleRate", 6).d(18, 855604888041021711L).c(4);
        entityBuilder.g("sampleSize", 5).d(19, 1389107247581792761L).c(4);
        entityBuilder.g("channel", 5).d(20, 8999371304655492395L).c(4);
        entityBuilder.g("quality", 5).d(21, 6750162593559394405L).c(4);
        entityBuilder.g("path", 9).d(22, 2116079093659696490L);
        entityBuilder.g("codecInfo", 9).d(23, 183914337917225451L);
        entityBuilder.g("trackNo", 5).d(24, 6442743472348215422L).c(4);
        entityBuilder.g("diskNo", 5).d(25, 1144295374208734668L).c(4);
        entityBuilder.g("flags", 5).d(26, 2263992201014119131L).c(4);
        entityBuilder.g("index", 5).d(27, 5816006922000613697L).c(4);
        entityBuilder.g("audiotype", 5).d(28, 5245142497399760617L).c(4);
        entityBuilder.g("cuename", 9).d(29, 3773402089750143681L);
        entityBuilder.g("saFormat", 5).d(30, 5597806783126696678L).c(4);
        entityBuilder.g("isMmqEncoding", 5).d(31, 1600424231019135643L).c(4);
        entityBuilder.g("albumArtist", 9).d(32, 9104870877763044133L);
        // expired_at has the highest id, 34, which is why the f pair at the top of this method
        // repeats it.
        entityBuilder.g("expired_at", 6).d(34, 1567494277456411059L).c(4);
        entityBuilder.c();
    }

    /**
     * Entity id 3 must equal SmbFav_.__ENTITY_ID and the literal in SmbFav_.getEntityId().
     * Property ids 1 to 14 must equal the third constructor argument of each SmbFav_ property.
     */
    private static void buildEntitySmbFav(l_2 modelBuilder) {
        l_2.a entityBuilder = modelBuilder.c("SmbFav");
        entityBuilder.e(3, 2472204838299367858L).f(14, 1440903078678725153L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 6140536541393410770L).c(1);
        entityBuilder.g("enable", 1).d(2, 815534170924808958L).c(4);
        entityBuilder.g("remark", 9).d(3, 6186307793031432055L);
        entityBuilder.g("created_at", 6).d(4, 8189282714857537946L).c(4);
        entityBuilder.g("updated_at", 6).d(5, 6866953760226933870L).c(4);
        entityBuilder.g("deleted_at", 6).d(6, 2790425392251712940L).c(4);
        entityBuilder.g("create_by", 6).d(7, 2631651711451660425L).c(4);
        entityBuilder.g("name", 9).d(8, 8943430774957915526L).c(2080).e(2, 7139691889972131740L);
        entityBuilder.g("ipAddress", 9).d(9, 7734986442899131816L);
        entityBuilder.g("username", 9).d(10, 439955352661561115L);
        entityBuilder.g("password", 9).d(11, 2874973510644872189L);
        entityBuilder.g("domain", 9).d(12, 7571226648411013584L);
        entityBuilder.g("path", 9).d(13, 6880275218169468782L);
        entityBuilder.g("port", 9).d(14, 1440903078678725153L);
        entityBuilder.c();
    }

    /**
     * Registers one _ instance per entity built in getModel. An entity added to the model needs a
     * line here as well.
     */
    public static g_2 builder() {
        g_2 builder = new g_2(getModel());
        builder.n(AlbumArtistConfigModel_.__INSTANCE);
        builder.n(AlbumConfigModel_.__INSTANCE);
        builder.n(ArtistConfigModel_.__INSTANCE);
        builder.n(AudioModel_.__INSTANCE);
        builder.n(BaseModel_.__INSTANCE);
        builder.n(CueFile_.__INSTANCE);
        builder.n(MetaFileModel_.__INSTANCE);
        builder.n(MetaMediaInfo_.__INSTANCE);
        builder.n(SmbFav_.__INSTANCE);
        return builder;
    }
}
