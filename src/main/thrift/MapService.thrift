// Generated into src/main/java/ru/cyneza/mapServiceClient/thrift/modules with
// thrift 0.17 (Debian thrift-compiler), then fitted to libthrift 0.9.3 (see the header of the sources).
// Map API of the portal (the members its clients call): completion of towns, streets and
// organizations, and the contact and tag records of organizations.
namespace java ru.cyneza.mapServiceClient.thrift.modules

struct CompleteItem {
    1: string completeText,
    2: i64 itemId,
    3: i16 itemType
}

// Nothing optional is sent yet.
struct OptionalParameters {
}

struct Contact {
    1: string dtype,
    2: string value,
    3: string phoneCode,
    4: string comment,
    5: string mask_regex,
    6: string mask_replacement
}

struct Tag {
    1: i64 id,
    2: string name
}

service MapService {
    // searchType: OR of the SearchModel indexes asked for.
    list<CompleteItem> complete(1: i16 searchType, 2: string query, 3: OptionalParameters parameters)
}
