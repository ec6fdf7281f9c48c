/*
 * Maps a request type to a new service object on every call. create, both build methods, setType
 * and setRequestType all end in the same switch, so they differ only in the argument they accept.
 */
package com.jalvirix.net;

/**
 * 取得请求服务: gives the service object for a request type.
 * NONE: ApiClient, USER: UserService, FAMILY: FamilyService, MEDICAL: MedicalRecordRequest,
 * MESSAGE: MessageApi, PATIENTCARD: ApiRequest, REGISTRATION: ApiCall, RECOMMEND: RankService.
 */
public class RequestBuilder<T> {

    public enum RequestType {
        NONE, USER, FAMILY, MEDICAL, MESSAGE, PATIENTCARD, REGISTRATION, RECOMMEND
    }

    public enum ServiceType {
        FAMILY, RECOMMEND
    }

    public T create(RequestType type) {
        return service(type);
    }

    public T build(RequestType type) {
        return service(type);
    }

    public T build(ServiceType type) {
        // FAMILY maps to RequestType.FAMILY, and every other service type maps to RECOMMEND.
        return service(type == ServiceType.FAMILY ? RequestType.FAMILY : RequestType.RECOMMEND);
    }

    public T setType(RequestType type) {
        return service(type);
    }

    public T setRequestType(RequestType type) {
        return service(type);
    }

    /**
     * The cast is unchecked, so T must be the class listed for the type, or the caller's
     * assignment throws ClassCastException. A null type throws NullPointerException at the switch.
     */
    @SuppressWarnings("unchecked")
    private T service(RequestType type) {
        switch (type) {
            case USER:
                return (T) new UserService();
            case FAMILY:
                return (T) new FamilyService();
            case MEDICAL:
                return (T) new MedicalRecordRequest();
            case MESSAGE:
                return (T) new MessageApi();
            case PATIENTCARD:
                return (T) new ApiRequest();
            case REGISTRATION:
                return (T) new ApiCall();
            case RECOMMEND:
                return (T) new RankService();
            // NONE, and any type without its own case, gets ApiClient.
            default:
                return (T) new ApiClient();
        }
    }
}
