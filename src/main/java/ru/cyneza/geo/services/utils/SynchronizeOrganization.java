/*
 * Flattens an Organization entity graph into a plain object of ids, strings, lists and maps, built
 * by the static fromOrganization. The nested classes carry per-contact, per-work-day and per-tag
 * data, and fromOrganization fills them by walking the organization's building, contacts, work
 * days, keywords, tags and organization tags in turn. After fromOrganization every list and map
 * field is set to a new collection, empty when the source collection is null or empty, so readers
 * need no null checks on them. Maps are keyed by entity id, so two entries with the same id
 * collapse into one.
 */
package ru.cyneza.geo.services.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cyneza.geo.models.Keyword;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.WorkDay;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.geoobject.building.Building;

public class SynchronizeOrganization {

    /**
     * Order rate of one tag within this organization; stored as a primitive int, so it defaults to
     * 0 and the getter returns it boxed.
     */
    public static class TagParams {

        private int orderRate;

        public TagParams(int orderRate) {
            this.orderRate = orderRate;
        }
        public Integer getOrderRate() {
            return orderRate;
        }

        public void setOrderRate(Integer orderRate) {
            this.orderRate = orderRate;
        }
    }

    /**
     * One contact of the organization; type holds the simple class name of the Contact subclass it
     * came from, as set by fromOrganization.
     */
    public static class SynchronizeContact {

        private Long id;
        private String value;
        private String comment;
        private String type;
        private int orderrate;

        public SynchronizeContact() {
        }

        public SynchronizeContact(Long id, String value, String comment, String type, int orderrate) {
            this.id = id;
            this.value = value;
            this.comment = comment;
            this.type = type;
            setOrderrate(orderrate);
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getOrderrate() {
            return orderrate;
        }

        public void setOrderrate(int orderrate) {
            this.orderrate = orderrate;
        }
    }

    /**
     * One day of the schedule: id is the WorkDay's own id, while the four time fields and
     * idWorkTime come from that day's work-times object and are all null when the day has none.
     */
    public static class SynchronizeWorkDay {

        private Long id;
        private Integer dayNum;
        private Integer beginWork;
        private Integer endWork;
        private Integer beginLunch;
        private Integer endLunch;
        private Long idWorkTime;

        public SynchronizeWorkDay() {
        }

        public SynchronizeWorkDay(Long id, Integer dayNum, Integer beginWork, Integer endWork, Integer beginLunch, Integer endLunch, Long idWorkTime) {
            this.id = id;
            this.dayNum = dayNum;
            this.beginWork = beginWork;
            this.endWork = endWork;
            this.beginLunch = beginLunch;
            this.endLunch = endLunch;
            this.idWorkTime = idWorkTime;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Integer getDayNum() {
            return dayNum;
        }

        public void setDayNum(Integer dayNum) {
            this.dayNum = dayNum;
        }

        public Integer getBeginWork() {
            return beginWork;
        }

        public void setBeginWork(Integer beginWork) {
            this.beginWork = beginWork;
        }

        public Integer getEndWork() {
            return endWork;
        }

        public void setEndWork(Integer endWork) {
            this.endWork = endWork;
        }

        public Integer getBeginLunch() {
            return beginLunch;
        }

        public void setBeginLunch(Integer beginLunch) {
            this.beginLunch = beginLunch;
        }

        public Integer getEndLunch() {
            return endLunch;
        }

        public void setEndLunch(Integer endLunch) {
            this.endLunch = endLunch;
        }

        public void setIdWorkTime(Long idWorkTime) {
            this.idWorkTime = idWorkTime;
        }

        public Long getIdWorkTime() {
            return idWorkTime;
        }
    }

    private Long id;
    private Long parentId;
    private Long buildingId;
    private String name;
    private String comment;
    private String officeNumber;
    private boolean archive;
    /**
     * Filled from the organization's contacts in their list order.
     */
    private List<SynchronizeContact> contacts;
    private List<SynchronizeWorkDay> workTime;
    /**
     * Id of the first WorkDay in the organization's list (not of a work-times object); left null
     * when there are no work days.
     */
    private Long workTimeId;
    /**
     * Keyword id to keyword name.
     */
    private Map<Long, String> keywords;
    /**
     * Tag id to tag name.
     */
    private Map<Long, String> tags;
    /**
     * Tag id to order rate, taken from the organization-tag links rather than from the tags
     * themselves.
     */
    private Map<Long, TagParams> tagParams;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOfficeNumber() {
        return officeNumber;
    }

    public void setOfficeNumber(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public List<SynchronizeContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<SynchronizeContact> contacts) {
        this.contacts = contacts;
    }

    public List<SynchronizeWorkDay> getWorkTime() {
        return workTime;
    }

    public void setWorkTime(List<SynchronizeWorkDay> workTime) {
        this.workTime = workTime;
    }

    public Long getWorkTimeId() {
        return workTimeId;
    }

    public void setWorkTimeId(Long workTimeId) {
        this.workTimeId = workTimeId;
    }

    public Map<Long, String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Map<Long, String> keywords) {
        this.keywords = keywords;
    }

    public Map<Long, String> getTags() {
        return tags;
    }

    public void setTags(Map<Long, String> tags) {
        this.tags = tags;
    }

    public Map<Long, TagParams> getTagParams() {
        return tagParams;
    }

    public void setTagParams(Map<Long, TagParams> tagParams) {
        this.tagParams = tagParams;
    }

    /**
     * Builds the flat copy field by field; only direct getters are read, so the result reflects
     * whatever collections the entity holds at call time.
     */
    public static SynchronizeOrganization fromOrganization(Organization organization) {
        SynchronizeOrganization synchOrg = new SynchronizeOrganization();

        synchOrg.setId(organization.getId());
        synchOrg.setParentId(organization.getParentId());
        Building building = organization.getBuilding();

        // With no building, buildingId keeps its null default.
        if (building != null)
            synchOrg.setBuildingId(building.getId());

        // Name and comment come from the abstract organization, which must be non-null here along
        // with the organization itself.
        synchOrg.setName(organization.getAbstractOrganization().getName());
        synchOrg.setComment(organization.getAbstractOrganization().getComment());
        synchOrg.setOfficeNumber(organization.getOfficeNumber());
        // Archived if either level is archived: organization false and abstract organization true
        // gives true.
        synchOrg.setArchive(organization.getArchive() || organization.getAbstractOrganization().isArchive());

        List<Contact> contacts = organization.getContacts();
        List<SynchronizeContact> synchronizeContacts = new ArrayList<>();
        // A null contact list still yields an empty list, not null.
        if (contacts != null){
            for (Contact contact : contacts) {
                // getClass().getSimpleName() gives the runtime subclass name, so the type text
                // follows the concrete Contact class.
                synchronizeContacts.add(new SynchronizeContact(
                        contact.getId(),
                        contact.getValue(),
                        contact.getComment(),
                        contact.getClass().getSimpleName(),
                        contact.getOrderRate()
                ));
            }
        }
        synchOrg.setContacts(synchronizeContacts);

        List<WorkDay> workDays = organization.getWorkDays();
        List<SynchronizeWorkDay> synchronizeWorkDays = new ArrayList<>();
        // workTimeId is set only for a non-empty list and always from element 0, so the list order
        // decides which id is used.
        if (workDays != null && !workDays.isEmpty()) {
            synchOrg.setWorkTimeId(workDays.get(0).getId());
            for (WorkDay oneDay : workDays) {
                // Each work-times field is checked for null separately, so a day without work
                // times still produces an entry with only id and dayNum filled.
                SynchronizeWorkDay synchronizeWorkDay = new SynchronizeWorkDay(
                        oneDay.getId(),
                        oneDay.getDayNum(),
                        oneDay.getWorkTimes() == null ? null : oneDay.getWorkTimes().getBeginWork(),
                        oneDay.getWorkTimes() == null ? null : oneDay.getWorkTimes().getEndWork(),
                        oneDay.getWorkTimes() == null ? null : oneDay.getWorkTimes().getBeginLunch(),
                        oneDay.getWorkTimes() == null ? null : oneDay.getWorkTimes().getEndLunch(),
                        oneDay.getWorkTimes() == null ? null : oneDay.getWorkTimes().getId()
                );
                synchronizeWorkDays.add(synchronizeWorkDay);
            }
        }
        synchOrg.setWorkTime(synchronizeWorkDays);

        Set<Keyword> keywords = organization.getKeywords();
        Map<Long, String> keywordsMap = new HashMap<>();
        if (keywords != null && !keywords.isEmpty()) {
            // A HashMap keeps no keyword order; a repeated id keeps the last name put.
            for (Keyword keyword : keywords)
                keywordsMap.put(keyword.getId(), keyword.getName());
        }
        synchOrg.setKeywords(keywordsMap);

        List<Tag> tags = organization.getTags();
        // Same id-to-name shape as keywords, built from the tag list.
        Map<Long, String> targsMap = new HashMap<Long,String>();
        if (tags != null && !tags.isEmpty()) {
            for (Tag tag : tags) {
                targsMap.put(tag.getId(), tag.getName());
            }
        }
        synchOrg.setTags(targsMap);

        Map<Long, TagParams> tagParams= new HashMap<>();
        // One entry per organization tag keyed by its tag's id; a later link to the same tag
        // replaces the earlier order rate.
        if (organization.getOrganizationTags() != null )
            for ( OrganizationTag organizationTag : organization.getOrganizationTags())
                tagParams.put(organizationTag.getTag().getId(), new TagParams(organizationTag.getOrderRate()));
        synchOrg.setTagParams(tagParams);
        return synchOrg;
    }
}
