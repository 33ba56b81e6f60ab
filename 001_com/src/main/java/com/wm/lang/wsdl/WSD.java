/*
 * Holds one parsed WSDL definitions document. Services and bindings are kept in Hashtables keyed
 * by each component's QName, while messages and port-type folders are kept in Vectors in their
 * given order. Both constructors are private, so create is the only way to build one. create runs
 * every array through the WSDComponent helpers, which drop null entries and turn a null or empty
 * array into a null collection. The array getters rebuild arrays from those collections and return
 * null, not an empty array, when a collection is null or empty.
 */
package com.wm.lang.wsdl;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.TNSException;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

/**
 * WSD reprsesents a wsdd document
 */
public class WSD extends WSDComponent {
    /**
     * Filled by WSDComponent.toHashtable, so a component whose getQName returns null is left out.
     * When two components share a QName, the later one in the array replaces the earlier.
     */
    Hashtable _service;
    Hashtable _binding;
    /**
     * Filled by WSDComponent.toVector, which keeps the array order and skips null slots. For
     * example, [m1, null, m2] becomes [m1, m2].
     */
    Vector _msg;
    Vector _folder;
    Vector _extElements;
    String _defName;
    String _targetNameSpace;
    QName _defQName;

    NSSchema[] _schemas;
    Vector     _records;
    
    private WSD(){}
    
    private WSD(Hashtable svc, Hashtable binding, Vector msg, Vector folder,
 Vector extElements, String defName, String targetNameSpace) {
        _service = svc;
        _binding = binding;
        _msg = msg;
        _folder = folder;
        _extElements = extElements;
        _defName = defName;
        _targetNameSpace = targetNameSpace;
    }
    
    /**
     * Passing null or an empty array for any kind leaves that field null. The matching plural
     * getter then answers null for it.
     */
    public static WSD create( Service[] svc, Binding[] binding,
            Message[] msg, Folder[] folder, ExtendedElement[] extElements,
            String defName, String targetNameSpace )
    {
        Hashtable service = WSDComponent.toHashtable( (WSDComponent[]) svc );

        Hashtable bd = WSDComponent.toHashtable( (WSDComponent[]) binding );

        Vector fd = WSDComponent.toVector( (Object[]) folder );
        Vector exE = WSDComponent.toVector( (Object[]) extElements );
        Vector message = WSDComponent.toVector( (Object[]) msg );
        
        return new WSD( service, bd, message, fd, exE, defName, targetNameSpace );
    }
        
    public String getTargetNamespace() {
        return _targetNameSpace;
    }
    
    public void setTargetNamespace(String targetNS)throws TNSException
    {
    }

    public boolean containsMessage(QName qName) {
        return false ;
    }
    
    public void addMessage(Message st){
    }

    public boolean containsPortType(QName qName) {
        return false ;
    }
    
    public void addFolder(Folder pt){
    }
    
    public boolean containsBinding(QName qName) {
        return false ;
    }
     
    public void addBinding(Binding bd){
    }
            
    public boolean containsService(QName qName) {
        return false ;
    }
    
    public QName getQName(){
        return _defQName;
    }
    
    public String getName(){
        return _defName;
    }
        
    /**
     * The table is null when create received no services, so this lookup needs at least one
     * service with a QName.
     */
    public Service getService(QName qName) {
        return (Service)_service.get(qName);
    }
    
    public void addService(Service st){
    }
    
    /**
     * Elements come out in Hashtable enumeration order, which need not match the order of the
     * array passed to create.
     */
    public Service[] getServices() {
        if(_service == null || _service.size() == 0)
            return null;
        Service[] sa = new Service[_service.size()];
        WSDComponent.hashCopyInto(_service,  (WSDComponent[])sa );
        return sa;
    }
    
    public Binding getBinding(QName qName) {
        return (Binding) _binding.get(qName) ;
    }
    
    public Binding[] getBindings() {
        if(_binding == null || _binding.size() == 0)
            return null;
        Binding[] ba = new Binding[_binding.size()];
        WSDComponent.hashCopyInto(_binding,  (WSDComponent[])ba );
        
        return ba;
    }          
    
    public Message getMessage(QName qName){
        return null;
    }
    
    /**
     * Vector.copyInto keeps the stored order, so messages come back as given to create, minus
     * nulls.
     */
    public Message[] getMessages(){
        if(_msg == null || _msg.size() == 0)
            return null;
        Message[] ma = new Message[_msg.size()];
        _msg.copyInto( (Object[])ma );
        return ma;
    }
    
    public Folder getFolder(QName qName){
        return null;
    }
    
    public Folder[] getFolders(){
        if(_folder == null || _folder.size() == 0)
            return null;
        Folder[] fa = new Folder[_folder.size()];
        _folder.copyInto( (Object[])fa );
        return fa;
    }
    
    public QName getDefinationsQName(){
        return null;
    }
    
    public ExtendedElement[] getExtendElements(){
        return null;
    }
    
    public ExtendedElement getExtendedElement(QName qName){
        return null;
    }
    
    public boolean hasQName(){
        return true;
    }
    
    /**
     * WSD_DEF (0) marks the definitions root, distinct from the codes 1 to 12 used for the nested
     * component kinds.
     */
    public int getComponentType(){
        return WSDLKeys.WSD_DEF;        
    }
    
    public NSSchema[] getSchema()
    {
        return null;
    }
    
    public void setSchema(NSSchema[] s)
    {
    }
    
    public NSRecord[] getRecord()
    {
        return null;
    }
    
    public void setRecord(NSRecord[] r)
    {
    }
    
}
