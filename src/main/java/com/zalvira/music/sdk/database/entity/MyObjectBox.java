/*
 * Describes a nine-entity ObjectBox schema in code and turns it into a serialized byte model that
 * a BoxStoreBuilder can open. getModel creates one ModelBuilder and records the highest entity,
 * index and relation id/uid pairs. It then hands that same builder to one method per entity, and
 * each method adds an entity with its properties, flags and index ids. builder() passes the
 * finished bytes to a new BoxStoreBuilder and registers the matching EntityInfo singleton for each
 * entity, such as SmbFav_.__INSTANCE. Nothing is cached, so every builder() call rebuilds the
 * model from scratch.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Has only static members and no fields, and builder() is its one public method.
 */
public class MyObjectBox {

    /**
     * Entity builders run in alphabetical order. Each one closes with entityDone() before the next
     * starts, and modelBuilder.build() produces the bytes only after all nine have run.
     */
    private static byte[] getModel() {
        // A fresh ModelBuilder is made on each call and kept in a local variable, so it collects
        // the entities of this call only until build() serializes them.
        ModelBuilder modelBuilder = new ModelBuilder();
        // The pair repeats MetaFileModel's entity id and uid exactly. The entity ids in use are 1
        // to 4 and 6 to 10, so 10 is the highest.
        modelBuilder.lastEntityId(10, 5068759465238529345L);
        // The pair repeats the indexId of MetaFileModel.filePath. The other index ids are 1, 2, 3,
        // 5, 6, 7 and 8, all below 9.
        modelBuilder.lastIndexId(9, 2657902147226800769L);
        // Both id and uid are zero because no entity below declares a relation.
        modelBuilder.lastRelationId(0, 0L);

        buildEntityAlbumArtistConfigModel(modelBuilder);
        buildEntityAlbumConfigModel(modelBuilder);
        buildEntityArtistConfigModel(modelBuilder);
        buildEntityAudioModel(modelBuilder);
        buildEntityBaseModel(modelBuilder);
        buildEntityCueFile(modelBuilder);
        buildEntityMetaFileModel(modelBuilder);
        buildEntityMetaMediaInfo(modelBuilder);
        buildEntitySmbFav(modelBuilder);

        return modelBuilder.build();
    }

    /**
     * Properties 1 to 7 are the BaseModel fields, identical in name and type in every entity, and
     * entity-specific properties start at 8. The type argument of property(name, type) follows the
     * Java type of the field, as SmbFav_ shows.
     */
    private static void buildEntityAlbumArtistConfigModel(ModelBuilder modelBuilder) {
        // entity(name) opens a builder for one entity, and that name is what the model stores; for
        // SmbFav it equals SmbFav_.__DB_NAME.
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AlbumArtistConfigModel");
        // The lastPropertyId pair always repeats the id and uid of the highest-numbered property,
        // here coverAudioPath (9).
        entityBuilder.id(8, 4108401074931609455L).lastPropertyId(9, 3446075198450193390L);
        // Every entity here sets USE_NO_ARG_CONSTRUCTOR, so ObjectBox creates objects through the
        // no-argument constructor and then fills in their fields.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // The ID flag marks the Long primary key, which, unlike the other Long properties, carries
        // no NOT_NULL flag.
        entityBuilder.property("id", PropertyType.Long).id(1, 4030914824826361213L).flags(PropertyFlags.ID);
        // NOT_NULL appears only on Bool, Int and Long properties, and SmbFav_ declares such fields
        // with primitive types; SmbFavCursor writes this Bool as 1 or 0.
        entityBuilder.property("enable", PropertyType.Bool).id(2, 5144834789556235852L).flags(PropertyFlags.NOT_NULL);
        // String properties never carry NOT_NULL, so they may be absent, and SmbFavCursor leaves
        // null strings out when writing.
        entityBuilder.property("remark", PropertyType.String).id(3, 7272561752183358335L);
        // created_at, updated_at and deleted_at are NOT_NULL Longs, and SmbFavCursor writes all
        // three in one collect call.
        entityBuilder.property("created_at", PropertyType.Long).id(4, 6808192381986039005L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 3785653522726160932L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 8534647735672569186L).flags(PropertyFlags.NOT_NULL);
        // create_by is a NOT_NULL Long as well, and SmbFavCursor sends it in its final collect
        // call together with the object id.
        entityBuilder.property("create_by", PropertyType.Long).id(7, 7754418289319651709L).flags(PropertyFlags.NOT_NULL);
        // name is the only property here with an indexId pair. Its index id 7 is not reused by any
        // other entity.
        entityBuilder.property("name", PropertyType.String).id(8, 2625257863764922737L).flags(PropertyFlags.INDEX_HASH).indexId(7, 4839968400814197516L);
        // coverAudioPath has no flags and no index, so no index backs lookups by this value.
        entityBuilder.property("coverAudioPath", PropertyType.String).id(9, 3446075198450193390L);
        entityBuilder.entityDone();
    }

    /**
     * Uses the same nine-property layout as AlbumArtistConfigModel, but with entity id 7, a uid of
     * its own for every property and name index 6.
     */
    private static void buildEntityAlbumConfigModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AlbumConfigModel");
        // The last property, 9, is coverAudioPath, whose uid the pair repeats.
        entityBuilder.id(7, 5658060944685410862L).lastPropertyId(9, 1623047362738407394L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 8615280498427910883L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 2475441203471140026L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 4601077708239238100L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 5878436605962968099L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 1083708189306079007L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 4528502524919982870L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 2233157653414130195L).flags(PropertyFlags.NOT_NULL);
        // name gets index id 6 here, distinct from the 7 and 8 that the other two config models
        // use.
        entityBuilder.property("name", PropertyType.String).id(8, 6274735988364251961L).flags(PropertyFlags.INDEX_HASH).indexId(6, 3250415606909764225L);
        entityBuilder.property("coverAudioPath", PropertyType.String).id(9, 1623047362738407394L);
        entityBuilder.entityDone();
    }

    /**
     * A third config model with the same layout, using entity id 9 and name index 8.
     */
    private static void buildEntityArtistConfigModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ArtistConfigModel");
        entityBuilder.id(9, 5526593821312131150L).lastPropertyId(9, 4097640642878984249L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 3392213961831199421L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 8246167445825724618L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 2168100156840635814L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 570826562334149941L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 7001832446839484798L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 6911132015290442999L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 2685160178298008606L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("name", PropertyType.String).id(8, 6835428577173514767L).flags(PropertyFlags.INDEX_HASH).indexId(8, 6161081315068081818L);
        entityBuilder.property("coverAudioPath", PropertyType.String).id(9, 4097640642878984249L);
        entityBuilder.entityDone();
    }

    /**
     * Adds four String properties to the shared seven, and its lastPropertyId of 11 repeats
     * metaEncoding's id and uid.
     */
    private static void buildEntityAudioModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AudioModel");
        entityBuilder.id(6, 20941843076903214L).lastPropertyId(11, 2611191501717234202L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 5036146595752631646L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 5908314235965090594L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 1625452140928276496L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 5958267408229572446L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 8984560613122055255L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 7084300410157824551L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 2145548773698210992L).flags(PropertyFlags.NOT_NULL);
        // uri is hash-indexed (index 5) but not UNIQUE, so several AudioModel rows may share a
        // uri, unlike MetaMediaInfo.uri.
        entityBuilder.property("uri", PropertyType.String).id(8, 1964298698396350027L).flags(PropertyFlags.INDEX_HASH).indexId(5, 4283874593647730308L);
        // lrcEncoding, lrcUri and metaEncoding are plain nullable Strings with no index.
        entityBuilder.property("lrcEncoding", PropertyType.String).id(9, 3103182102527191472L);
        entityBuilder.property("lrcUri", PropertyType.String).id(10, 5634281373818458572L);
        entityBuilder.property("metaEncoding", PropertyType.String).id(11, 2611191501717234202L);
        entityBuilder.entityDone();
    }

    /**
     * BaseModel has only the seven shared properties, so its lastPropertyId pair repeats create_by
     * (7).
     */
    private static void buildEntityBaseModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BaseModel");
        // BaseModel is modelled as an entity of its own with id 2, as well as supplying the first
        // seven properties of the others.
        entityBuilder.id(2, 1656827082023416930L).lastPropertyId(7, 8439366383685455027L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Each shared field here has its own uid, different from the uid of the same field in the
        // other eight entities.
        entityBuilder.property("id", PropertyType.Long).id(1, 8442404739945669405L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 6722285644326527632L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 8811306342059804128L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 4865523248699035189L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 6613714797569615602L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 7324608302055925688L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 8439366383685455027L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    /**
     * Adds path and expired_at to the seven shared properties.
     */
    private static void buildEntityCueFile(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CueFile");
        // Uses entity id 4 with nine properties, and the pair repeats expired_at (9).
        entityBuilder.id(4, 140593338212322318L).lastPropertyId(9, 7031620080280878368L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Repeats the seven shared properties with uids of its own before adding its two own
        // fields.
        entityBuilder.property("id", PropertyType.Long).id(1, 929070542748911830L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 2818946708140761807L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 5512486610930438961L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 7196374922250460780L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 8531727027189126897L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 5061238536101265020L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 8394349388190771515L).flags(PropertyFlags.NOT_NULL);
        // path adds UNIQUE to the INDEX_HASH flag that the config models' key strings use.
        // SmbFav.name and MetaMediaInfo.uri are UNIQUE as well.
        entityBuilder.property("path", PropertyType.String).id(8, 2874072777477362141L).flags(PropertyFlags.UNIQUE | PropertyFlags.INDEX_HASH).indexId(3, 2658526103078913891L);
        // expired_at is a NOT_NULL Long, the same type as the shared timestamp fields.
        entityBuilder.property("expired_at", PropertyType.Long).id(9, 7031620080280878368L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    /**
     * Adds a single field, filePath, to the seven shared properties.
     */
    private static void buildEntityMetaFileModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MetaFileModel");
        // This id and uid pair is the one getModel passes to lastEntityId, because MetaFileModel
        // has the highest entity id, 10.
        entityBuilder.id(10, 5068759465238529345L).lastPropertyId(8, 6337828659440058513L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 5814950192391511386L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 3186409198080640392L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 6362437832985848119L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 1900162290555102612L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 1352107324184090269L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 1859941568744842259L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 6680804547972696824L).flags(PropertyFlags.NOT_NULL);
        // filePath's index id 9 is the highest index id and is what getModel passes to
        // lastIndexId; the index is hashed but not UNIQUE.
        entityBuilder.property("filePath", PropertyType.String).id(8, 6337828659440058513L).flags(PropertyFlags.INDEX_HASH).indexId(9, 2657902147226800769L);
        entityBuilder.entityDone();
    }

    /**
     * Builds the largest entity, with the seven shared properties plus 27 of its own, where uri
     * and expired_at are numbered 33 and 34 after the rest.
     */
    private static void buildEntityMetaMediaInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MetaMediaInfo");
        // Uses entity id 1, and its 34 properties make it the largest entity in the model.
        entityBuilder.id(1, 8532661957015287652L).lastPropertyId(34, 1567494277456411059L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 4979673482313260295L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 2419613328784600035L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 8148142829352113331L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 175524562427674284L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 1804442401552365137L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 5117189562427546980L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 8434050124108394031L).flags(PropertyFlags.NOT_NULL);
        // uri carries property id 33 even though it is added before name (8), because property ids
        // come from the id pairs and not from the order of the property() calls.
        entityBuilder.property("uri", PropertyType.String).id(33, 4205132291950833016L).flags(PropertyFlags.UNIQUE | PropertyFlags.INDEX_HASH).indexId(1, 2627503913211248963L);
        entityBuilder.property("name", PropertyType.String).id(8, 8006341442374025929L);
        // startLocationMilli, length and size are NOT_NULL Longs; bitRate and sampleRate below are
        // Longs too, while the other numeric fields are Ints.
        entityBuilder.property("startLocationMilli", PropertyType.Long).id(9, 1601169632946153430L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("length", PropertyType.Long).id(10, 8872427178935082422L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("size", PropertyType.Long).id(11, 579873478579427616L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("comment", PropertyType.String).id(12, 2010059112999549285L);
        entityBuilder.property("album", PropertyType.String).id(13, 8937891163667281957L);
        entityBuilder.property("artist", PropertyType.String).id(14, 7092192893153312722L);
        entityBuilder.property("style", PropertyType.String).id(15, 7467286484822964214L);
        entityBuilder.property("year", PropertyType.String).id(16, 3504808446244921504L);
        entityBuilder.property("bitRate", PropertyType.Long).id(17, 3743348287888280006L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sampleRate", PropertyType.Long).id(18, 855604888041021711L).flags(PropertyFlags.NOT_NULL);
        // sampleSize, channel and quality are NOT_NULL Ints, using the 32-bit Int property type
        // rather than Long.
        entityBuilder.property("sampleSize", PropertyType.Int).id(19, 1389107247581792761L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("channel", PropertyType.Int).id(20, 8999371304655492395L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quality", PropertyType.Int).id(21, 6750162593559394405L).flags(PropertyFlags.NOT_NULL);
        // path here is a plain String with no index, unlike the UNIQUE path of CueFile.
        entityBuilder.property("path", PropertyType.String).id(22, 2116079093659696490L);
        entityBuilder.property("codecInfo", PropertyType.String).id(23, 183914337917225451L);
        entityBuilder.property("trackNo", PropertyType.Int).id(24, 6442743472348215422L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("diskNo", PropertyType.Int).id(25, 1144295374208734668L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("flags", PropertyType.Int).id(26, 2263992201014119131L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("index", PropertyType.Int).id(27, 5816006922000613697L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("audiotype", PropertyType.Int).id(28, 5245142497399760617L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("cuename", PropertyType.String).id(29, 3773402089750143681L);
        entityBuilder.property("saFormat", PropertyType.Int).id(30, 5597806783126696678L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isMmqEncoding", PropertyType.Int).id(31, 1600424231019135643L).flags(PropertyFlags.NOT_NULL);
        // albumArtist (32) sits just below uri (33) in id order, and from name onward the ids 8 to
        // 32 follow the call order.
        entityBuilder.property("albumArtist", PropertyType.String).id(32, 9104870877763044133L);
        // expired_at has the highest id, 34, which is why the lastPropertyId pair at the top of
        // this method repeats it.
        entityBuilder.property("expired_at", PropertyType.Long).id(34, 1567494277456411059L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    /**
     * Entity id 3 must equal SmbFav_.__ENTITY_ID.
     * Property ids 1 to 14 must equal the third constructor argument of each SmbFav_ property.
     */
    private static void buildEntitySmbFav(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SmbFav");
        // Uses entity id 3 with fourteen properties, and the pair repeats port (14).
        entityBuilder.id(3, 2472204838299367858L).lastPropertyId(14, 1440903078678725153L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 6140536541393410770L).flags(PropertyFlags.ID);
        entityBuilder.property("enable", PropertyType.Bool).id(2, 815534170924808958L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remark", PropertyType.String).id(3, 6186307793031432055L);
        entityBuilder.property("created_at", PropertyType.Long).id(4, 8189282714857537946L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(5, 6866953760226933870L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deleted_at", PropertyType.Long).id(6, 2790425392251712940L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("create_by", PropertyType.Long).id(7, 2631651711451660425L).flags(PropertyFlags.NOT_NULL);
        // name is UNIQUE and hash-indexed with index id 2, which matches the @Unique and @Index
        // annotations on SmbFav.name.
        entityBuilder.property("name", PropertyType.String).id(8, 8943430774957915526L).flags(PropertyFlags.UNIQUE | PropertyFlags.INDEX_HASH).indexId(2, 7139691889972131740L);
        entityBuilder.property("ipAddress", PropertyType.String).id(9, 7734986442899131816L);
        entityBuilder.property("username", PropertyType.String).id(10, 439955352661561115L);
        entityBuilder.property("password", PropertyType.String).id(11, 2874973510644872189L);
        entityBuilder.property("domain", PropertyType.String).id(12, 7571226648411013584L);
        entityBuilder.property("path", PropertyType.String).id(13, 6880275218169468782L);
        // port is a String, not a number, like every other SmbFav property from 9 to 14.
        entityBuilder.property("port", PropertyType.String).id(14, 1440903078678725153L);
        entityBuilder.entityDone();
    }

    /**
     * Returns the builder without building it, so callers can set further BoxStoreBuilder options
     * before opening the store.
     */
    public static BoxStoreBuilder builder() {
        // getModel() runs again on every call and produces new model bytes for this builder.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Registers one EntityInfo per modelled entity, in the same order as getModel, and each
        // supplies the entity class, the properties and the cursor factory the store uses for that
        // entity.
        builder.entity(AlbumArtistConfigModel_.__INSTANCE);
        builder.entity(AlbumConfigModel_.__INSTANCE);
        builder.entity(ArtistConfigModel_.__INSTANCE);
        builder.entity(AudioModel_.__INSTANCE);
        builder.entity(BaseModel_.__INSTANCE);
        builder.entity(CueFile_.__INSTANCE);
        builder.entity(MetaFileModel_.__INSTANCE);
        builder.entity(MetaMediaInfo_.__INSTANCE);
        builder.entity(SmbFav_.__INSTANCE);
        return builder;
    }
}
