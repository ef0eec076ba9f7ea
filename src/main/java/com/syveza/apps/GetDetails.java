/*
 * Holds a fixed table of Indian states and union territories with their district names, and
 * answers lookups between them. The constructor fills two HashMaps that share the same integer
 * keys: states maps each key to one name, and districts maps the same key to an array of district
 * names. A caller typically takes a name from getStates, turns it into its key with getStateKey,
 * and passes that key to getDistricts. Both maps are filled only in the constructor, and the
 * methods here only read them, so repeated lookups on one instance give the same answers unless a
 * caller writes into a returned district array.
 */
package com.syveza.apps;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Instances come only from a package-private constructor, so only classes in com.syveza.apps can
 * create one, and each instance builds its own copies of both maps.
 */
public class GetDetails {

    /**
     * Keys run from 1 to 37, plus 99 for "OTHER". New entries need a key not already
     * used, because put() replaces an existing entry without warning.
     */
    HashMap<Integer, String> states = new HashMap<>();
    /**
     * Each key here means the same state as in states.
     */
    HashMap<Integer, String[]> districts = new HashMap<>();

    /**
     * Fills states first, then districts, with one put per key in each. Every state key from 1 to
     * 37, plus 99, also gets a district array, so getDistricts returns non-null for any key that
     * getStateKey can return. The puts are listed by name rather than by key number; HashMap keeps
     * no order, so this listing order has no effect on lookups.
     */
    GetDetails(){
        states.put(1,"ANDAMAN AND NICOBAR ISLANDS");
        states.put(2,"ANDHRA PRADESH");
        states.put(3,"ARUNACHAL PRADESH");
        states.put(4,"ASSAM");
        states.put(5,"BIHAR");
        states.put(6,"CHANDIGARH");
        // Key 33 sits between 6 and 7 in this list. Only the key ties CHHATTISGARH to its district
        // array in the later districts.put(33, ...) call, not the position of this put.
        states.put(33,"CHHATTISGARH");
        states.put(7,"DADRA AND NAGAR HAVELI");
        states.put(8,"DAMAN AND DIU");
        states.put(9,"DELHI");
        states.put(10,"GOA");
        states.put(11,"GUJARAT");
        states.put(12,"HARYANA");
        states.put(13,"HIMACHAL PRADESH");
        states.put(14,"JAMMU AND KASHMIR");
        states.put(35,"JHARKHAND");
        states.put(15,"KARNATAKA");
        states.put(16,"KERALA");
        states.put(17,"LAKSHADWEEP");
        states.put(37,"LADAKH");
        states.put(18,"MADHYA PRADESH");
        states.put(19,"MAHARASHTRA");
        states.put(20,"MANIPUR");
        states.put(21,"MEGHALAYA");
        states.put(22,"MIZORAM");
        states.put(23,"NAGALAND");
        states.put(24,"ODISHA");
        // Key 99 lies outside the 1 to 37 run. Its district array holds only "OTHER", so a caller
        // that picks this state still gets a one-item list rather than null.
        states.put(99,"OTHER");
        states.put(25,"PONDICHERRY");
        states.put(26,"PUNJAB");
        states.put(27,"RAJASTHAN");
        states.put(28,"SIKKIM");
        states.put(29,"TAMIL NADU");
        states.put(36,"TELANGANA");
        states.put(30,"TRIPURA");
        states.put(31,"UTTAR PRADESH");
        states.put(34,"UTTARAKHAND");
        states.put(32,"WEST BENGAL");
        // Every district array ends with "OTHER", so a caller can offer that choice for any state
        // without adding it. No code in this class matches district names, so the spelling and
        // spacing inside these arrays reach the caller exactly as written.
        districts.put(1, new String[]{"NICOBAR", "NORTH AND MIDDLE ANDAMAN", "SOUTH ANDAMAN", "OTHER"});
        districts.put(2, new String[]{"ANANTHAPUR", "CHITTOOR", "CUDDAPAH", "EAST GODAVARI", "EAST GODAVARI DISTRICT", "GUNTUR", "K. V. RANGAREDDY", "KRISHNA", "KURNOOL", "MAHABUB NAGAR", "MAHABUBNAGAR", "MAHABULNAGAR ", "MAHBUBNAGAR", "NELLORE", "PEDDAPALLI", "PRAKASAM", "RANGAREDDI", "SECUNDERABAD", "SRIKAKULAM", "VISAKHAPATNAM", "VIZIANAGARAM", "WEST GODAVARI", "WESTGODAVARI", "OTHER"});
        districts.put(3, new String[]{"CHANGLANG", "DIBANG VALLEY", "EAST KAMENG", "EAST SIANG", "KURUNG KUMEY", "LOHIT", "LONGDING", "LOWER DIBANG VALLEY", "LOWER SUBANSIRI", "NAMSAI", "PAPUM PARE", "TAWANG", "TIRAP", "UPPER SIANG", "UPPER SUBANSIRI", "WEST KAMENG", "WEST SIANG", "WESTSIANG", "OTHER"});
        districts.put(4, new String[]{"BAKSA", "BARPETA", "BONGAIGAON", "CACHAR", "CHIRANG", "DARRANG", "DHEMAJI", "DHUBRI", "DIBRUGARH", "GOALPARA", "GOLAGHAT", "HAILAKANDI", "HOJAI", "JORHAT", "KAMRUP", "KAMRUP (METRO)", "KARBI ANGLONG", "KARIMGANJ", "KOKRAJHAR", "LAKHIMPUR", "MARIGAON", "NAGAON", "NALBARI", "NORTH CACHAR HILLS", "SIBSAGAR", "SONITPUR", "TINSUKIA", "TIRAP", "UDALGURI", "OTHER"});
        districts.put(5, new String[]{"ARA", "ARARIA", "ARWAL", "AURANGABAD", "AURANGABAD(BH)", "BANKA", "BEGUSARAI", "BHAGALPUR", "BHOJPUR", "BUXAR", "DARBHANGA", "EAST CHAMPARAN", "GAYA", "GOPAL GANJ", "GOPALGANJ", "JAMUI", "JEHANABAD", "KAIMUR (BHABUA)", "KATIHAR", "KHAGARIA", "KISHANGANJ", "LAKHISARAI", "LAKHISARAL", "MADHEPURA", "MADHUBANI", "MUNGER", "MUSAFFARPUR", "MUZAFFARPUR", "NALANDA", "NAWADA", "PATNA", "PURNIA", "ROHTAS", "SAHARSA", "SAMASTIPUR", "SARAN", "SHEIKHPURA", "SHEKH PURE", "SHEOHAR ", "SITAMARHI", "SIWAN", "SUPAUL", "VAISHALI", "WEST CHAMPARAN", "OTHER"});
        districts.put(6, new String[]{"CHANDIGARH", "OTHER"});
        districts.put(33, new String[]{"BALOD", "BALODA BAZAR", "BALRAMPUR", "BASTAR", "BEMETARA", "BHATAPARA", "BIJAPUR(CGH)", "BILASPUR", "BILASPUR(CGH)", "DANTEWADA", "DHAMTARI", "DURG", "GARIABAND", "JANJGIR-CHAMPA", "JASHPUR", "KABEERDHAM", "KABIRDHAM", "KANKER", "KAWARDHA", "KONDAGAON", "KORBA", "KORIYA", "MAHASAMUND", "MUNGELI", "NARAYANPUR", "RAIGARH", "RAIPUR", "RAJNANDGAON", "RIPUR", "SUKMA", "SURAJPUR", "SURGUJA", "OTHER"});
        districts.put(7, new String[]{"DADRA & NAGAR HAVELI", "OTHER"});
        districts.put(8, new String[]{"DAMAN", "DIU", "OTHER"});
        districts.put(9, new String[]{"CENTRAL DELHI", "CHATTARPUR", "EAST DELHI", "NEW DELHI", "NORTH DELHI", "NORTH EAST DELHI", "NORTH WEST DELHI", "SOUTH DELHI", "SOUTH WEST DELHI", "WEST DELHI", "OTHER"});
        districts.put(10, new String[]{"NORTH GOA", "SOUTH GOA", "OTHER"});
        districts.put(11, new String[]{"AHMEDABAD", "AMRELI", "ANAND", "ARAVALLI", "ARVALLI", "BANASKANTHA", "BHARUCH", "BHAVNAGAR", "DAHOD", "DEVBHUMI DWARKA", "GANDHI NAGAR", "GIR SOMNATH", "JAMNAGAR", "JUNAGADH", "KACHCHH", "KHEDA", "MAHESANA", "MORBI", "NARMADA", "NAVSARI", "PANCH MAHALS", "PATAN", "PORBANDAR", "RAJKOT", "SABARKANTHA", "SURAT", "SURENDRA NAGAR", "TAPI", "THE DANGS", "VADODARA", "VALSAD", "OTHER"});
        districts.put(12, new String[]{"AMBALA", "BHIWANI", "FARIDABAD", "FATEHABAD", "GURGAON", "HISAR", "JHAJJAR", "JIND", "KAITHAL", "KARNAL", "KURUKSHETRA", "MAHENDRAGARH", "NUH MEWAT", "NUH, MEWAT", "PALWAL", "PANCHKULA", "PANIPAT", "REWARI", "ROHTAK", "SIRSA", "SONIPAT", "YAMUNA NAGAR", "OTHER"});
        districts.put(13, new String[]{"BILASPUR (HP)", "CHAMBA", "HAMIRPUR(HP)", "KANGRA", "KINNAUR", "KULLU", "LADHAROLE ", "LAHUL & SPITI", "MANDI", "SHIMLA", "SIRMAUR", "SOLAN", "UNA", "OTHER"});
        // A district name can appear under more than one state key. "LEH" is here and also under
        // key 37, and "AURANGABAD" is under keys 5 and 19, so a district name alone does not
        // identify its state.
        districts.put(14, new String[]{"LEH", "ANANTHNAG", "BANDIPUR", "BARAMULLA", "BUDGAM", "DODA", "GANDERBAL", "JAMMU", "KARGIL", "KATHUA", "KISHTWAR ", "KULGAM", "KUPWARA", "LEH", "POONCH", "PULWAMA", "RAJAURI", "RAMBAN", "REASI", "SAMBA", "SHOPIAN", "SRINAGAR", "UDHAMPUR", "OTHER"});
        districts.put(35, new String[]{"BOKARO", "CHATRA", "DEOGHAR", "DHANBAD", "DUMKA", "EAST SINGHBHUM", "GARHWA", "GIRIDH", "GODDA", "GUMIA", "GUMLA", "HAZARIBAG", "HAZARIBAGH", "JAMTARA", "KHUNTI", "KODERMA", "LATEHAR", "LOHARDAGA", "PACHRA", "PAKUR", "PALAMAU", "PALAMU", "RAMGARH", "RANCHI", "SAHIBGANJ", "SERAIKELA-KHARSAWAN", "SIMDEGA", "WEST SINGHBHUM", "OTHER"});
        districts.put(15, new String[]{"BAGALKOT", "BALLARI", "BANGALORE", "BANGALORE RURAL", "BANGALORE URBAN", "BELAGAVI", "BENGALURU", "BIDAR", "BIJAPUR", "CHAMRAJNAGAR", "CHIKKABALLAPUR", "CHIKKAMAGALURU", "CHITRADURGA", "DAKSHINA KANNADA", "DAVANGERE", "DHARWAD", "GADAG", "HASSAN", "HAVERI", "KALABURAGI", "KODAGU", "KOLAR", "KOPPAL", "MAGALORE", "MANDYA", "MYSORE", "MYSURU", "RAICHUR", "RAMANAGAR", "SHIMOGA", "SHIVAMOGGA", "TUMAKURU", "UDUPI", "UTTARA KANNADA", "VIJAYAPURA", "YADGIR", "OTHER"});
        districts.put(16, new String[]{"ALAPPUZHA", "ERNAKULAM", "IDUKKI", "KANNUR", "KASARGOD", "KOLLAM", "KOTTAYAM", "KOZHIKODE", "MALAPPURAM", "PALAKKAD", "PATHANAMTHITTA", "THIRUVANANTHAPURAM", "THRISSUR", "WAYANAD", "OTHER"});
        districts.put(37, new String[]{"LEH", "OTHER"});
        districts.put(17, new String[]{"LAKSHADWEEP", "OTHER"});
        districts.put(18, new String[]{"AGAR MALWA", "ALIRAJPUR", "ANUPPUR", "ASHOK NAGAR", "BALAGHAT", "BANJARI CHORAHA", "BARWANI", "BETUL", "BHIND", "BHOPAL", "BURHANPUR", "CHHATARPUR", "CHHINDWARA", "DAMOH", "DATIA", "DEWAS", "DHAR", "DINDORI", "EAST NIMAR", "GUNA", "GWALIOR", "HARDA", "HOSHANGABAD", "INDORE", "JABALPUR", "JHABUA", "KATNI", "KHANDWA", "KHARGONE", "MANDLA", "MANDSAUR", "MORENA", "NARSINGHPUR", "NEEMUCH", "NIWARI", "OTHER", "PANNA", "RAISEN", "RAJGARH", "RATLAM", "REWA", "SAGAR", "SAINKHEDA", "SATNA", "SEHORE", "SEONI", "SHAHDOL", "SHAJAPUR", "SHEOPUR", "SHIVPURI", "SIDHI", "SINGRAULI", "TIKAMGARH", "UJJAIN", "UMARIA", "VIDISHA", "WEST NIMAR", "OTHER"});
        districts.put(19, new String[]{"AHMED NAGAR", "AKOLA", "AMRAVATI", "AURANGABAD", "BEED", "BHANDARA", "BULDHANA", "CHANDRAPUR", "DHULE", "GADCHIROLI", "GONDIA", "HINGOLI", "JALGAON", "JALGOAN", "JALNA", "KHARGONE", "KOLHAPUR", "LATUR", "MUMBAI", "NAGPUR", "NANDED", "NANDURBAR", "NASHIK", "OSMANABAD", "PALGHAR", "PARBHANI", "PUNE", "RAIGARH(MH)", "RATNAGIRI", "SANGALI", "SANGLI", "SATARA", "SINDHUDURG", "SOLAPUR", "THANE", "WARDHA", "WASHIM", "YAVATMAL", "OTHER"});
        districts.put(20, new String[]{"BISHNUPUR", "CHANDEL", "CHURACHANDPUR", "IMPHAL EAST", "IMPHAL WEST", "JARIBAM", "KAKCHING", "KANGPOKPI", "SENAPATI", "TAMENGLONG", "TENGNOUPAL", "THOUBAL", "UKHRUL", "OTHER"});
        districts.put(21, new String[]{"EAST GARO HILLS", "EAST KHASI HILLS", "JAINTIA HILLS", "RI BHOI", "SOUTH GARO HILLS", "WEST GARO HILLS", "WEST KHASI HILLS", "OTHER"});
        districts.put(22, new String[]{"AIZAWL", "CHAMPHAI", "KOLASIB", "LAWNGTLAI", "LUNGLEI", "MAMMIT", "SAIHA", "SERCHHIP", "OTHER"});
        districts.put(23, new String[]{"DIMAPUR", "KIPHIRE", "KOHIMA", "LONGLENG", "MOKOKCHUNG", "MON", "PEREN", "PHEK", "TUENSANG", "WOKHA", "ZUNHEBOTTO", "OTHER"});
        districts.put(24, new String[]{"ANGUL", "BALANGIR", "BALESHWAR", "BALESWAR", "BARGARH", "BHADRAK", "BOUDH", "CUTTACK", "DEBAGARH", "DHENKANAL", "GAJAPATI", "GANJAM", "JAGATSINGHAPUR", "JAGATSINGHPUR", "JAJAPUR", "JAJPUR", "JHARSUGUDA", "KALAHANDI", "KANDHAMAL", "KENDRAPARA", "KENDUJHAR", "KEONJHARGARH", "KHORDA", "KHORDHA", "KHURDA", "KHURDHA", "KORAPUT", "MALKANGIRI", "MAYURBHANJ", "NABARANGAPUR", "NAYAGARH", "NUAPADA", "PURI", "RANJAN DAS", "RAYAGADA", "SAMBALPUR", "SONAPUR", "SUNDERGARH", "OTHER"});
        districts.put(25, new String[]{"KARAIKAL", "MAHE", "PONDICHERRY", "OTHER"});
        districts.put(26, new String[]{"AMRITSAR", "BARNALA", "BATHINDA", "FARIDKOT", "FATEHGARH SAHIB", "FAZILKA", "FIROZPUR", "GURDASPUR", "HOSHIARPUR", "JALANDHAR", "KAPURTHALA", "LUDHIANA", "MANSA", "MOGA", "MOHALI", "MUKTSAR", "NAWANSHAHR", "PATHANKOT", "PATIALA", "ROPAR", "RUPNAGAR", "SANGRUR", "SBS NAGAR", "TARN TARAN", "OTHER"});
        districts.put(27, new String[]{"AJMER", "ALWAR", "BANSWARA", "BARAN", "BARMER", "BHARATPUR", "BHILWARA", "BIKANER", "BUNDI", "CHITTORGARH", "CHURU", "DAUSA", "DHOLPUR", "DUNGARPUR", "GANGANAGAR", "HANUMANGARH", "JAIPUR", "JAISALMER", "JALOR", "JHALAWAR", "JHUJHUNU", "JODHPUR", "KARAULI", "KOTA", "NAGAUR", "PALI", "PRATAPGARH", "RAJSAMAND", "SAWAI MADHOPUR", "SHIV GANJ", "SIKAR", "SIROHI", "TONK", "UDAIPUR", "OTHER"});
        districts.put(28, new String[]{"EAST SIKKIM", "NORTH SIKKIM", "SOUTH SIKKIM", "WEST SIKKIM", "OTHER"});
        districts.put(29, new String[]{"ARIYALUR", "CHENNAI", "COIMBATORE", "CUDDALORE", "DHARMAPURI", "DINDIGUL", "ERODE", "KANCHIPURAM", "KANYAKUMARI", "KARUR", "KRISHNAGIRI", "MADURAI", "NAGAPATTINAM", "NAMAKKAL", "NILGIRI", "NILGIRIS", "PERAMBALUR", "PONDICHERRY", "PUDUKKOTTAI", "RAMANATHAPURAM", "SALEM", "SIVAGANGA", "THANJAVUR", "THENI", "THIRUVALLUR", "TIRUCHENDUR", "TIRUCHIRAPPALLI", "TIRUNELVELI", "TIRUPPUR", "TIRUVALLUR", "TIRUVANNAMALAI", "TIRUVARUR", "TUTICORIN", "VELLORE", "VILLUPURAM", "VIRUDHUNAGAR", "OTHER"});
        districts.put(36, new String[]{"ADILABAD", "BHADRADRI KOTHAGUDEM", "HYDERABAD", "JAYASHANKAR", "K.V. RANGAREDDY", "K.V.RANGAREDDY", "KARIM NAGAR", "KHAMMAM", "MAHABUB NAGAR", "MAHABUBABAD", "MEDAK", "MEDCHAL", "NALGONDA", "NIZAMABAD", "RAJANNA SIRCILLA", "RANGAREDDY", "SIDDIPET", "SURYAPET", "WARANGAL", "OTHER"});
        districts.put(30, new String[]{"DHALAI", "GOMTI", "KHOWAI", "NORTH TRIPURA", "SEPAHIJALA", "SOUTH TRIPURA", "WEST TRIPURA", "OTHER"});
        districts.put(31, new String[]{"AGRA", "ALIGARH", "ALIGHAR", "ALLAHABAD", "AMBEDKAR NAGAR", "AMETHI", "AMROHA", "AURAIYA", "AZAMGARH", "BAGHPAT", "BAGPAT", "BAHRAICH", "BALLIA", "BALRAMPUR", "BANDA", "BARABANKI", "BAREILLY", "BASTI", "BHAGHPAT", "BIJNOR", "BUDAUN", "BULANDSHAHR", "CHANDAULI", "CHITRAKOOT", "DEORIA", "ETAH", "ETAWAH", "FAIZABAD", "FARRUKHABAD", "FARUKHABAD", "FATEHPUR", "FIROZABAD", "GAURIGANJ", "GAUTAM BUDDHA NAGAR", "GAUTAMBUDH NAGAR", "GHAZIABAD", "GHAZIPUR", "GONDA", "GORAKHPUR", "HAMIRPUR", "HAPUR", "HARDOI", "HATHRAS", "HETIMPUR", "JALAUN", "JAUNPUR", "JHANSI", "JYOTIBA PHULE NAGAR", "KANNAUJ", "KANPUR DEHAT", "KANPUR NAGAR", "KASGANJ", "KATIHAL", "KAUSHAMBI", "KHERI", "KHURD", "KUSHINAGAR", "LALITPUR", "LUCKNOW", "MAHARAJGANJ", "MAHOBA", "MAINPURI", "MATHURA", "MAU", "MAU, ", "MEERUT", "MIRZAPUR", "MORADABAD", "MOU", "MUZAFFARNAGAR", "PILIBHIT", "PRATAPGARH", "RAEBARELI", "RAMPUR", "SAHARANPUR", "SAMBHAL", "SAMDHAL", "SANT KABIR NAGAR", "SANT RAVIDAS NAGAR", "SHAHJAHANPUR", "SHAMLI", "SHRAWASTI", "SIDDHARTHNAGAR", "SITAPUR", "SONBHADRA", "SULTANPUR", "THARI UNNAO", "UNNAO", "VARANASI", "OTHER"});
        districts.put(99, new String[]{"OTHER"});
        districts.put(34, new String[]{"ALMORA", "BAGESHWAR", "CHAMOLI", "CHAMPAWAT", "DEHRADUN", "HARIDWAR", "NAINITAL", "PAURI GARHWAL", "PITHORAGARH", "RUDRAPRAYAG", "RUDRAPUR ", "TEHRI GARHWAL", "UDHAM SINGH NAGAR", "UTTARKASHI", "OTHER"});
        // Some entries here begin with a space or a digit. Sorting this array with
        // String.compareTo would put them ahead of the names that begin with a letter: "
        // JALPAIGURI/DARJEELING" comes first, then "24 PARGANAS (S)", because a space (32) sorts
        // below '2' (50) and both sort below capital letters (65 and up).
        districts.put(32, new String[]{" JALPAIGURI/DARJEELING", " JAPAIGURI AND ALIPURDUAR", "24 PARGANAS (S)", "24 PGS NORTH", "ALIPURDUAR", "BANKURA", "BARDDHAMAN", "BARDHAMAN", "BIRBHUM", "BURDWAN", "COOCH BEHAR", "COOCHBEHAR", "DAKSHIN DINAJPUR", "DARJEELING", "DARJILING", "DEBAGARH", "EAST MEDINIPUR", "EAST MIDNAPORE", "EASTMIDNAPORE", "HOOGHLY", "HOWRAH", "JALPAIGURI", "JALPAIGURI/DARJEELING", "JAPAIGURI AND ALIPURDUAR", "JHARGRAM", "KALIMPONG", "KOLKATA", "MALDA", "MEDINIPUR", "MURSHIDABAD", "MUSHIDABAD", "NADIA", "NORTH 24  PARGANAS", "NORTH 24 PARGANAS", "NORTH 24 PGS", "NORTH DINAJPUR", "NORTH SIKKIM", "NORTHDINAJPUR", "PACHIM MEDIINIPUR", "PASCHIIM BARDDHAMAN", "PASCHIM BARDDHAMAN", "PASCHIM BARDHAMAN", "PASCHIM BURDWAN", "PASCHIM MEDINAPUR", "PASCHIM MEDINIPUR", "PASCHIM MIDNAPORE", "PURBA BARDDHAMAN", "PURBA BARDHAMAN", "PURBA BURDWAN", "PURBA MEDIBIPUR", "PURBA MEDINIPUR", "PURBAMEDINIPUR", "PURULIA", "PURULIYA", "RAIGANJ", "RISHRA", "SILIGURI", "SOUTH ,24 PARGANAS", "SOUTH 24 PARAGNAS", "SOUTH 24 PARGANAS", "SOUTH 24 PGS", "SOUTH DINAJPUR", "UTTAR DINAJPUR", "WEST MEDINIPUR", "WEST MIDNAPORE", "OTHER"});
    }

    /**
     * The array follows the HashMap's iteration order, not the insertion order above and not
     * alphabetical order. Callers that show it in a list should sort it themselves if order
     * matters. Its length equals the number of states, currently 38 including "OTHER".
     */
    public String[] getStates(){
        // Because a zero-length array is passed, toArray allocates a new String[] sized to the
        // map, 38 here. Each call therefore returns a fresh array, and changes to it do not reach
        // states, unlike getDistricts, which hands out the stored array.
        return states.values().toArray(new String[0]);
    }

    // State keys are not contiguous, so search the entries rather than counting up to size()
    public Integer getStateKey(String state){
        // Scans the entries in the map's iteration order and returns at the first match, at most
        // 38 comparisons. No two keys hold the same name, so at most one entry can match and the
        // result does not depend on that order.
        for(Map.Entry<Integer, String> entry : states.entrySet()){
            // Objects.equals accepts a null argument and otherwise uses String.equals, which is
            // exact and case-sensitive: "ASSAM" gives 4, while "Assam" or "ASSAM " gives null. A
            // name taken from getStates always matches, because it is one of the stored strings.
            if(Objects.equals(entry.getValue(), state)){
                return entry.getKey();
            }
        }
        // A missing name, including a null argument, yields null rather than a sentinel number, so
        // callers must check the result before using it as an int.
        return null;
    }

    /**
     * Takes a primitive int, so an Integer argument is unboxed before the call, and a null from
     * getStateKey throws NullPointerException at the call site. For example,
     * getDistricts(getStateKey("GOA")) looks up key 10 and returns the three-element array NORTH
     * GOA, SOUTH GOA, OTHER.
     */
    public String[] getDistricts(int state_key){
        // Returns null for a key with no district array, which is any
        // unknown number. The array returned is the one stored in the map, so writing to its
        // elements changes what later calls return.
        return districts.get(state_key);
    }
}
